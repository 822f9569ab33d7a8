/*
 * Shows a placeholder for a feed entry the user has ignored. The message names the entry's owner,
 * and three buttons let the user restore the entry or hide it for a week or always. The owner name
 * becomes a link to that owner's profile through one span and listener shared by every bind.
 * Restoring sends an unignore request whose handlers either clear the ignored flag and fire a feed
 * event or show an error toast.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.newsfeed.AwayLink
import com.vk.dto.newsfeed.Ownable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.extensions.shouldIgnoreClick
import com.vk.newsfeed.controllers.PostsController
import com.vk.profile.ui.BaseProfileFragment
import com.vtosters.lite.LinkSpan
import com.vtosters.lite.R
import com.vtosters.lite.api.newsfeed.NewsfeedUnignoreItem
import java.lang.ref.WeakReference

class IgnoredItemHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.holder_news_ignored_item, parent), View.OnClickListener {
    private val textView: TextView = itemView.findView(R.id.news_ignored_text) as TextView
    private val unignoreView: TextView = itemView.findView(R.id.news_ignored_restore) as TextView
    private val hideWeekView: View = itemView.findView(R.id.news_ignored_hide_week)
    private val hideAlwaysView: View = itemView.findView(R.id.news_ignored_hide_always)
    private val textBuilder = SpannableStringBuilder()
    /**
     * Holds only a weak reference to the context and gets the owner id on each bind, so one span
     * serves every entry this holder shows.
     */
    private val linkListener = LinkListener(parent.context)
    private val linkSpan: LinkSpan

    init {
        linkSpan = LinkSpan(linkListener)
        linkSpan.setHighlighted(true)
        unignoreView.setOnClickListener(this)
        hideWeekView.setOnClickListener(this)
        hideAlwaysView.setOnClickListener(this)
    }

    /**
     * Entries that are not Ownable, or have no owner, give 0, which disables both the link click
     * and hiding.
     */
    private fun getOwnerId(entry: NewsEntry?): Int {
        return if (entry is Ownable) {
            entry.owner?.uid ?: 0
        } else 0
    }

    private fun getOwnerName(entry: NewsEntry?): String {
        return if (entry is Ownable) {
            entry.owner?.name ?: ""
        } else ""
    }

    private fun unignoreItem(entry: NewsEntry) {
        NewsfeedUnignoreItem(entry, ref).toObservable()
            .subscribe(UnignoreSuccessHandler(entry), UnignoreErrorHandler)
    }

    private fun hideItemFor(outdate: String) {
        val entry = entry ?: return
        // An owner id of 0 makes both hide buttons do nothing.
        if (getOwnerId(entry) == 0) return
        PostsController.hideNewsEntry(parent!!.context, entry, ref, outdate)
    }

    override fun bind(entry: NewsEntry) {
        val ownerId = getOwnerId(entry)
        // Only a positive owner id shows the owner's name. Zero or negative ids fall back to the
        // generic string, which still gets the link span.
        val title = if (ownerId > 0) getOwnerName(entry) else getString(R.string.news_this_text)
        val text = resources.getString(R.string.news_is_ignored_text, title)
        textBuilder.clear()
        textBuilder.append(text)
        if (title.isNotEmpty()) {
            // The span covers the first occurrence of the title in the formatted message. If the
            // title is not found, the message has no link.
            val titleStart = text.indexOf(title)
            if (titleStart >= 0) {
                linkListener.setUserId(getOwnerId(entry))
                textBuilder.setSpan(linkSpan, titleStart, titleStart + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = textBuilder
    }

    override fun onClick(v: View?) {
        if (shouldIgnoreClick()) return
        val entry = entry ?: return
        if (v === unignoreView)
            unignoreItem(entry)
        else if (v === hideWeekView)
            hideItemFor("week")
        else if (v === hideAlwaysView)
            hideItemFor("always")
    }

    private class LinkListener(context: Context) : ClickableLinkSpan.ClickableLinkSpanListener {
        private val contextRef = WeakReference(context)
        private var userId = 0

        fun setUserId(userId: Int) {
            this.userId = userId
        }

        /**
         * Does nothing once the context has been collected or when the owner id is 0.
         */
        override fun onClick(awayLink: AwayLink) {
            val context = contextRef.get() ?: return
            if (userId != 0) {
                BaseProfileFragment.ProfileNavigator(userId).open(context)
            }
        }
    }
}
