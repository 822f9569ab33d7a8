/*
 * Fills the common row with the generic description of whatever attachment is bound, and clears
 * the subtitle so nothing from an earlier bind stays.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.attachments.AttachmentUtils

/**
 * The row of the cards of an ad attached to a post (view type 49): what the attachment is. The server's answers in this build
 * carry no attachment of this kind, so nothing more is known of it.
 */
class PrettyCardsHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        // A null attachment becomes an empty list, so getDescription gets zero or one item.
        title.text = AttachmentUtils.getDescription(listOfNotNull(attachment))
        subtitle.text = null
    }

    override fun onClick(v: View) {}
}
