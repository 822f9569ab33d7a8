/*
 * Shows a photo in the composer's previews, with an upload overlay laid over the photo's frame. A
 * pending photo is drawn from its local file, while a posted photo only gets its badge bound.
 * Every overlay setter also recomputes whether the item is enabled, so the item takes taps only
 * while neither the ring nor the failed icon shows. Overlay taps reach the preview listener with
 * the bound attachment.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.dto.common.Attachment
import com.vk.dto.common.ImageSize
import com.vtosters.lite.attachments.PendingAttachment
import com.vtosters.lite.attachments.PendingPhotoAttachment
import com.vtosters.lite.attachments.PhotoAttachment

/**
 * Photo preview in the posting screen, loaded unconstrained so a local file shows without
 * downscale or fade.
 */
class PostingPhotoHolder private constructor(layout: FrameLayout) : PhotoHolder(layout, 6, false), PostingHolders {
    companion object {

        /**
         * Instances come only from here; the frame comes from PhotoHolder.findLayout for the
         * parent.
         */
        fun create(parent: ViewGroup): PostingPhotoHolder {
            return PostingPhotoHolder(PhotoHolder.findLayout(parent))
        }

    }

    override fun getUploadId(): Int {
        return (attachment as? PendingAttachment<*>)?.uploadId ?: super<PostingHolders>.getUploadId()
    }

    /**
     * Every overlay change recomputes whether the item itself accepts clicks.
     */
    override fun setProgressVisible(visible: Boolean) {
        overlay.setProgressVisible(visible)
        updateEnabled()
    }

    override fun setStatusIconVisible(visible: Boolean) {
        overlay.setImageVisible(visible)
        updateEnabled()
    }

    /**
     * The listener is set on the base holder and also replaces the remove callback that init put
     * on the overlay's ring.
     */
    override fun setCancelClickListener(listener: View.OnClickListener?) {
        super.setCancelClickListener(listener)
        overlay.setCancelListener(listener)
    }

    // The item itself is clickable only while no upload status is shown over it
    private fun updateEnabled() {
        // Example: after setUploadProgress the ring shows, so the item is disabled; after
        // setProgressVisible(false) with no icon showing, it is enabled again.
        itemView.isEnabled = !overlay.isImageVisible() && !overlay.isProgressVisible()
    }

    override fun setUploadProgress(current: Int, max: Int) {
        overlay.setProgress(current, max)
        updateEnabled()
    }

    /**
     * Attachments of any other type leave the view as it was.
     */
    override fun bind(attach: Attachment) {
        if (attach is PendingPhotoAttachment) {
            // A pending photo is shown from its local file with its known size, and any remote
            // image is cleared.
            image.setLocalImage(listOf(ImageSize(attach.fileUri, attach.width, attach.height)))
            image.setRemoteImage(null as ImageSize?)
        } else if (attach is PhotoAttachment) {
            bindBadge(attach)
        }
    }

    /**
     * Declared after the methods but initialized before the init block below, which relies on it.
     */
    private val overlay = PostingUploadOverlay(layout)

    init {
        // Progress starts visible, so the item is shown as uploading from creation.
        overlay.setProgressVisible(true)
        overlay.setImageClickListener(View.OnClickListener { attachment?.let { previewListener?.onImageClick(it) } })
        overlay.setCancelListener(View.OnClickListener { attachment?.let { previewListener?.onRemoveClick(it) } })
    }
}
