/*
 * Shows a fixed attach_document title and a line built from the document's owner and id; taps do
 * nothing.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R
import com.vtosters.lite.attachments.DocumentAttachment

/** A document attached to a post (view type 39): a file row. */
open class DocumentFileHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        val doc = attachment as? DocumentAttachment ?: return
        title.text = getString(R.string.attach_document)
        // For owner 5 and id 7 the line reads doc5_7.
        subtitle.text = "doc${doc.document.ownerId}_${doc.document.id}"
    }

    override fun onClick(v: View) {}
}
