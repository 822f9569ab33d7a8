/*
 * One class serves two layouts, chosen by the factory used: createHeader binds the owner photo,
 * name and date, and createTitleHeader binds only the caption. Both unwrap a PromoPost to its post
 * first. Every view is looked up as nullable because each layout has only some of them.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.TimeUtils
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.imageloader.view.VKCircleImageView
import com.vtosters.lite.R

/**
 * The first row of an entry's card (view type 0): who it is from (photo and name), when, and the
 * options button, whose tap goes to the list's click listener (the entry's menu). The title
 * variant (view type 20) shows the post's caption above it instead.
 */
class HeaderHolder private constructor(layoutId: Int, parent: ViewGroup, private val title: Boolean) :
    BaseNewsEntryHolder<NewsEntry>(layoutId, parent), View.OnClickListener {

    private val photoView: VKCircleImageView? = itemView.findViewById(R.id.post_header_photo)
    private val nameView: TextView? = itemView.findViewById(R.id.post_header_name)
    private val dateView: TextView? = itemView.findViewById(R.id.post_header_date)
    private val titleView: TextView? = itemView.findViewById(R.id.post_title_text)

    init {
        // The options button may be missing from a layout; then no tap is wired.
        itemView.findViewById<View>(R.id.post_header_options)?.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        // A PromoPost is drawn from the post it wraps; other entry kinds give null and leave the
        // row blank.
        val post = when (item) {
            is Post -> item
            is PromoPost -> item.getPost()
            else -> null
        }
        // The title variant sets only the caption and skips the owner and date views.
        if (title) {
            titleView?.text = post?.caption
            return
        }
        val owner = post?.owner
        nameView?.text = owner?.name ?: ""
        photoView?.load(owner?.photo)
        // A post that carries no date (the feedback poll's cards) shows none.
        dateView?.text = post?.takeIf { it.date != 0 }?.let { TimeUtils.formatDate(it.date) } ?: ""
    }

    override fun onClick(v: View) {
        // The tapped view is passed on; this holder does nothing else with the tap.
        notifyViewClicked(v)
    }

    companion object {
        @JvmStatic
        fun createHeader(parent: ViewGroup) = HeaderHolder(R.layout.news_post_header, parent, false)

        @JvmStatic
        fun createTitleHeader(parent: ViewGroup) = HeaderHolder(R.layout.news_post_title, parent, true)
    }
}
