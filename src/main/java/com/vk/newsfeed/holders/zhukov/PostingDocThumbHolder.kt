/*
 * Puts an upload overlay over the document thumbnail in the composer's previews, with type 8. Taps
 * on the overlay go to the preview listener that DocThumbHolder stores. Calls for upload progress,
 * progress visibility and status icon go straight to the overlay.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.dto.common.Attachment
import com.vk.newsfeed.holders.attachments.DocumentThumbnailHolder
import com.vtosters.lite.attachments.PendingAttachment
import com.vtosters.lite.attachments.PendingDocumentAttachment

/**
 * Document thumbnail preview in the posting screen with an upload overlay.
 */
class PostingDocThumbHolder private constructor(holder: DocumentThumbnailHolder) : DocThumbHolder(holder, 8), PostingHolders {
    companion object {

        fun create(parent: ViewGroup): PostingDocThumbHolder {
            // The thumbnail row's flag is passed as false.
            val holder = DocumentThumbnailHolder(parent, false)
            return PostingDocThumbHolder(holder)
        }

    }

    private val overlay: PostingUploadOverlay

    init {
        // The overlay is placed in the thumbnail's container, looked up by id in the item view.
        val container = itemView.findViewById<FrameLayout>(com.vk.medianative.R.id.doc_thumb_container)
        overlay = PostingUploadOverlay(container)
        // Progress is shown from the start, before any progress value arrives.
        overlay.setProgressVisible(true)
        // Clicks do nothing while no attachment is bound or no preview listener is set.
        overlay.setImageClickListener(View.OnClickListener {
            attachment?.let { previewListener?.onImageClick(it) }
        })
        overlay.setCancelListener(View.OnClickListener {
            // The remove tap hands the same attachment to the listener's onRemoveClick.
            attachment?.let { previewListener?.onRemoveClick(it) }
        })
    }

    /**
     * A pending attachment reports its own upload id. Anything else falls back to the interface's
     * default.
     */
    override fun getUploadId(): Int = (attachment as? PendingAttachment<*>)?.uploadId ?: super<PostingHolders>.getUploadId()

    /**
     * Only pending documents are bound; other attachments leave the view as it was.
     */
    override fun bind(attach: Attachment) {
        if (attach is PendingDocumentAttachment) super.bind(attach)
    }

    override fun setUploadProgress(current: Int, max: Int) {
        // Current and max are passed to the overlay as they are.
        overlay.setProgress(current, max)
    }

    override fun setProgressVisible(visible: Boolean) {
        overlay.setProgressVisible(visible)
    }

    override fun setStatusIconVisible(visible: Boolean) {
        // The status icon is the overlay's image, so this shows or hides that image.
        overlay.setImageVisible(visible)
    }
}
