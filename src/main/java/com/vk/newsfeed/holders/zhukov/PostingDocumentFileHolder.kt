/*
 * Shows a document attachment in the composer's previews as a file row, with an upload overlay
 * placed in the row's cover slot and centered vertically at its start. The overlay's ring starts
 * visible, and the PostingHolders setters pass progress, ring visibility and the failed icon
 * straight to it. Taps on the icon and the ring go to the listener given at construction, along
 * with the bound attachment, and do nothing while no attachment is bound.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.medianative.R
import com.vk.newsfeed.holders.attachments.DocumentFileHolder
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces
import com.vtosters.lite.attachments.PendingAttachment

/**
 * File-style document preview; the listener is passed in at construction, not set later.
 */
class PostingDocumentFileHolder(parent: ViewGroup, listener: AttachmentsPreviewInterfaces)
    : DocumentFileHolder(parent), PostingHolders {
    private val overlay: PostingUploadOverlay

    init {
        // The cover slot is cast to FrameLayout because the overlay adds its views with
        // FrameLayout params; a slot of another type makes this cast throw.
        overlay = PostingUploadOverlay(itemView.findViewById<View>(R.id.cover_and_progress_place) as FrameLayout)
        overlay.setProgressVisible(true)
        // Overlay sits at the start edge, vertically centered, to fit the row layout of a file
        // item.
        overlay.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        overlay.setImageClickListener(View.OnClickListener { attachment?.let { listener.onImageClick(it) } })
        overlay.setCancelListener(View.OnClickListener { attachment?.let { listener.onRemoveClick(it) } })
    }

    override fun setProgressVisible(visible: Boolean) {
        overlay.setProgressVisible(visible)
    }

    override fun setStatusIconVisible(visible: Boolean) {
        overlay.setImageVisible(visible)
    }

    override fun setUploadProgress(current: Int, max: Int) {
        overlay.setProgress(current, max)
    }

    override fun getUploadId(): Int = (attachment as? PendingAttachment<*>)?.uploadId ?: super<PostingHolders>.getUploadId()

    /**
     * Left empty so binding does not change the overlay or base file content.
     */
    override fun bind(entry: NewsEntry) {
    }
}
