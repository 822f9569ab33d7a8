/*
 * Reads the entry's own attachments rather than the row's single attachment and summarises the
 * document ones; taps do nothing.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.WithAttachments
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AttachmentUtils
import com.vtosters.lite.attachments.DocumentAttachment

/** The documents of an entry together (view type 9): how many and of what kind. */
class DocumentPreviewsHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        // An entry without attachments, or with no documents among them, passes an empty list to
        // getDescription.
        val docs = (entry as? WithAttachments)?.attachments.orEmpty().filterIsInstance<DocumentAttachment>()
        title.text = getString(R.string.attach_document)
        subtitle.text = AttachmentUtils.getDescription(docs)
    }

    override fun onClick(v: View) {}
}
