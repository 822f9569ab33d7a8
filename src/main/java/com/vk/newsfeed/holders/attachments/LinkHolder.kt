/*
 * Shows a link attachment as a compact row and routes taps on it. A click opens a wiki page view
 * when the link carries a preview page and network settings are not restricted; otherwise it goes
 * through openLink. A long press shows link actions, whose open choice also goes through openLink.
 * Each path reports the click to the attachment's postInteract with its own type.
 */
package com.vk.newsfeed.holders.attachments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.vk.common.links.LinkProcessor
import com.vk.common.links.LinkUtils
import com.vk.core.network.Network
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.setImageTinted
import com.vk.fave.FaveConverter
import com.vk.fave.FaveReporter
import com.vk.medianative.R
import com.vtosters.lite.attachments.LinkAttachment
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.general.fragments.WikiViewFragment

class LinkHolder(group: ViewGroup) : CommonHolder(group), View.OnLongClickListener {

    init {
        this.itemView.setOnLongClickListener(this)
    }

    /**
     * Casts without a check, so it is only called from onClick and onLongClick after they confirm
     * the attachment is a LinkAttachment.
     */
    private fun openLink(context: Context) {
        val attachment = attachment as LinkAttachment

        val ref = this.ref
        if (ref == "fave") {
            attachment.url.let { url ->
                FaveReporter.reportItemClick(entry, FaveConverter.fromLink(url, null, false))
            }
        }

        // With no description, the url is wrapped in a vklink view intent for the system.
        // Otherwise LinkUtils opens it with the description and the track code.
        if (TextUtils.isEmpty(attachment.description)) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vklink://view/?${attachment.url}")))
        } else {
            var options: LinkProcessor.Options? = null
            // True whenever ref is non-null, because indexOfFirst returns -1 rather than null when
            // no character matches.
            if (this.ref?.indexOfFirst { it.isDigit() || it == '-' } != null) {
                options = LinkProcessor.Options(ref = this.ref)
            }
            LinkUtils.openLink(context, attachment.url, attachment.description, trackCode, options)
        }
    }

    override fun bind(newsEntry: NewsEntry) {
        val baseLinkAttachment = attachment

        if (baseLinkAttachment !is LinkAttachment) {
            return
        }
        image.setImageTinted(R.drawable.home_icon_24, R.attr.accent_themed)
        title.text = if (!TextUtils.isEmpty(baseLinkAttachment.title)) baseLinkAttachment.title else getString(R.string.attachment_link)
        // The subtitle shows only the authority part of the url, or nothing when the url has none.
        subtitle.text = Uri.parse(baseLinkAttachment.url).authority
    }

    override fun onClick(view: View?) {
        val baseLinkAttachment = attachment

        if (baseLinkAttachment !is LinkAttachment) {
            return
        }

        val addedWikiPage = !Network.getSettings().isRestricted() && baseLinkAttachment.previewPage != null
        if (addedWikiPage && baseLinkAttachment.previewPage?.isNotEmpty() == true) {
            // The preview page holds a group id and a page id joined by an underscore, so "12_34"
            // opens page 34 of group 12.
            val wikiPageId = baseLinkAttachment.previewPage.split("_".toRegex())
            WikiViewFragment.Builder().setGroupId(Integer.parseInt(wikiPageId[0])).setPageId(Integer.parseInt(wikiPageId[1]))
                    .setSource(baseLinkAttachment.wikiRef)
                    .setFullscreen(true)
                    .open(parent.context)
        } else {
            openLink(parent.context)
        }

        // Reported after either branch, so wiki opens and plain link opens are counted the same
        // way.
        baseLinkAttachment.postInteract?.report(PostInteract.Type.attached_link_click, baseLinkAttachment.url)

        baseLinkAttachment.statistic?.let {
            Analytics.track(it, "click_post_link")
        }

    }

    override fun onLongClick(v: View): Boolean {
        val baseLinkAttachment = attachment

        if (baseLinkAttachment is LinkAttachment) {
            LinkUtils.showLinkActions(parent.context, baseLinkAttachment.url) {
                openLink(parent.context)

                baseLinkAttachment.postInteract?.report(PostInteract.Type.link_click, baseLinkAttachment.url)
            }
            // Returning true consumes the long press. For other attachments, false leaves the
            // event unhandled.
            return true
        }
        return false
    }
}
