/*
 * Shows a video in the composer's previews: the feed's simple video row inside a VideoHolder, with
 * an upload overlay added to the row's video container. A pending video is bound with playback off
 * and a posted one with playback on, and the row's action buttons are always hidden. The
 * PostingHolders setters pass straight to the overlay, whose ring starts visible, and the upload
 * id comes from a pending attachment.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.dto.common.Attachment
import com.vk.medianative.R
import com.vk.newsfeed.holders.attachments.BaseAttachmentHolder
import com.vtosters.lite.attachments.PendingAttachment
import com.vtosters.lite.attachments.PendingVideoAttachment
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.ui.holder.video.VideoSimpleHolder

/**
 * Video preview in the posting screen, with an upload overlay laid into the video container.
 */
class PostingVideoHolder private constructor(holder: VideoSimpleHolder) : VideoHolder(holder, 7, true), PostingHolders {
    companion object {

        /**
         * Creates the simple video row for parent and wraps it; VideoHolder gets type 7 with
         * playback on, which bind then sets again for each attachment.
         */
        fun create(parent: ViewGroup): PostingVideoHolder {
            val holder = VideoSimpleHolder(parent, false)
            return PostingVideoHolder(holder)
        }

    }

    private val overlay: PostingUploadOverlay

    init {
        // The overlay goes into the video_wrap container, which must be present and be a
        // FrameLayout, so that the ring sits over the video.
        val container = itemView.findViewById<FrameLayout>(R.id.video_wrap)
        overlay = PostingUploadOverlay(container)
        overlay.setProgressVisible(true)
        // Both overlay listeners read the attachment when clicked, and do nothing if none is bound
        // or no preview listener is set.
        overlay.setImageClickListener(View.OnClickListener {
            attachment?.let { previewListener?.onImageClick(it) }
        })
        overlay.setCancelListener(View.OnClickListener {
            attachment?.let { previewListener?.onRemoveClick(it) }
        })
    }

    override fun setProgressVisible(visible: Boolean) {
        overlay.setProgressVisible(visible)
    }

    override fun setStatusIconVisible(visible: Boolean) {
        overlay.setImageVisible(visible)
    }

    /**
     * The cancel listener is applied to the base holder and also to the overlay's progress view,
     * replacing the remove callback set in init.
     */
    override fun setCancelClickListener(listener: View.OnClickListener?) {
        super.setCancelClickListener(listener)
        overlay.setCancelListener(listener)
    }

    override fun setUploadProgress(current: Int, max: Int) {
        overlay.setProgress(current, max)
    }

    /**
     * Attachments of any other type leave the row as it was last bound, except that the actions
     * are hidden.
     */
    override fun bind(attach: Attachment) {
        // Video actions are hidden in every case, since the preview is not a full player.
        videoHolder.setActionsVisible(false)
        // A pending video is still uploading, so it is bound but cannot play; a posted video is
        // bound and made playable.
        if (attach is PendingVideoAttachment) {
            (videoHolder as BaseAttachmentHolder).bind(attach)
            // Set after binding, so the state chosen here is the one that remains.
            videoHolder.setPlayEnabled(false)
        } else if (attach is VideoAttachment) {
            (videoHolder as BaseAttachmentHolder).bind(attach)
            videoHolder.setPlayEnabled(true)
        }
    }

    override fun getUploadId(): Int {
        // Pending attachments have their own upload id; anything else falls back to the interface
        // default.
        return (attachment as? PendingAttachment<*>)?.uploadId ?: super<PostingHolders>.getUploadId()
    }
}
