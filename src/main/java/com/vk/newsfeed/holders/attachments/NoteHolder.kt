/*
 * Fills the shared CommonHolder layout with a tinted icon, the note title and a fixed subtitle,
 * and on tap opens a WikiViewFragment for that note's owner and page id.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.ImageViewExt
import com.vtosters.lite.attachments.NoteAttachment
import com.vtosters.lite.general.fragments.WikiViewFragment
import com.vtosters.lite.R

class NoteHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        val attach = attachment
        // Both bind and onClick do nothing when the attachment is not a NoteAttachment.
        if (attach is NoteAttachment) {
            ImageViewExt.setTintedImage(image, 2131232367, R.attr.icon_secondary)
            title.text = attach.title
            subtitle.setText(2131886354)
        }
    }

    override fun onClick(v: View) {
        val attach = attachment
        if (attach is NoteAttachment) {
            val builder = WikiViewFragment.Builder()
            builder.setOwnerId(attach.ownerId)
            builder.setPageId(attach.noteId)
            builder.setTitle(attach.title)
            builder.open(parent.context)
        }
    }
}
