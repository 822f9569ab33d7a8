/*
 * Adapts the feed's simple video row to the attachment grid and the composer's preview row.
 * Binding goes to the wrapped row, while cancel and enable calls go to BaseHolder. The preview
 * listener is stored for subclasses to call. playEnabled is applied once, at construction, and
 * subclasses may change it on the row later.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.View
import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewRow
import com.vtosters.lite.ui.holder.video.VideoSimpleHolder

/**
 * A video of a post's grid (or of the composer's previews) shown through the feed's video row
 * [videoHolder]; [playEnabled] says whether a tap on it opens the player.
 */
open class VideoHolder(protected val videoHolder: VideoSimpleHolder, type: Int, playEnabled: Boolean) :
    BaseHolder(videoHolder.itemView, type), AttachmentsPreviewRow {

    /**
     * Stays null until setListener is called, so subclass click handlers do nothing before then.
     */
    protected var previewListener: AttachmentsPreviewInterfaces? = null
        private set

    init {
        videoHolder.setPlayEnabled(playEnabled)
    }

    override fun bind(attachment: Attachment) {
        videoHolder.bind(attachment)
    }

    override fun setListener(listener: AttachmentsPreviewInterfaces?) {
        previewListener = listener
    }

    override fun setCancelClickListener(listener: View.OnClickListener?) {
        super<BaseHolder>.setCancelClickListener(listener)
    }

    override fun setItemEnabled(enabled: Boolean) {
        super<BaseHolder>.setItemEnabled(enabled)
    }

    companion object {
        fun create(parent: ViewGroup, enabled: Boolean): VideoHolder =
            VideoHolder(VideoSimpleHolder(parent, false), 1, enabled)
    }
}
