/*
 * Reads the button title and the link URL from the bound entry itself, not from an attachment. A
 * tap passes that same entry to AdsUtil.openAd.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vtosters.lite.utils.AdsUtil

/** The line under an ad's video snippet (view type 72): the ad's button; a tap opens the ad. */
class VideoSnippetFooterHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        // Any other entry type clears both lines.
        val link = (entry as? ShitAttachment)?.getLinkAttachment()
        title.text = link?.getButton()?.title
        subtitle.text = link?.url
    }

    override fun onClick(v: View) {
        (item as? ShitAttachment)?.let { AdsUtil.openAd(v.context, it) }
    }
}
