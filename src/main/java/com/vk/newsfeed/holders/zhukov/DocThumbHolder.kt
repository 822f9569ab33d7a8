/*
 * Adapts the feed's DocumentThumbnailHolder to the grid: its item view becomes this holder's view,
 * and drawing is delegated to it. It also stores the composer's preview listener for subclasses to
 * read. The two factories differ only in the type they pass, 4 or 5.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.View
import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.vk.newsfeed.holders.attachments.DocumentThumbnailHolder
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewRow

/**
 * A document with a preview picture (a GIF, type 5, or another, type 4) in a post's grid or the
 * composer's previews, shown through the feed's thumbnail row [docHolder].
 */
open class DocThumbHolder(protected val docHolder: DocumentThumbnailHolder, type: Int) :
    BaseHolder(docHolder.itemView, type), AttachmentsPreviewRow {

    /**
     * Only setListener writes this. Subclasses read it to forward preview taps.
     */
    protected var previewListener: AttachmentsPreviewInterfaces? = null
        private set

    override fun bind(attachment: Attachment) {
        docHolder.bind(attachment)
    }

    override fun setListener(listener: AttachmentsPreviewInterfaces?) {
        previewListener = listener
    }

    override fun setCancelClickListener(listener: View.OnClickListener?) {
        // Both overrides call BaseHolder's version, so the cancel listener stays ignored and
        // disabling still sets the item view's enabled state.
        super<BaseHolder>.setCancelClickListener(listener)
    }

    override fun setItemEnabled(enabled: Boolean) {
        super<BaseHolder>.setItemEnabled(enabled)
    }

    companion object {
        /** [enabled]: the preview is loaded downscaled to the view's size. */
        fun create(parent: ViewGroup, enabled: Boolean): DocThumbHolder =
            DocThumbHolder(DocumentThumbnailHolder(parent, enabled), 4)

        /**
         * Same as create except for type 5.
         */
        fun createGif(parent: ViewGroup, enabled: Boolean): DocThumbHolder =
            DocThumbHolder(DocumentThumbnailHolder(parent, enabled), 5)
    }
}
