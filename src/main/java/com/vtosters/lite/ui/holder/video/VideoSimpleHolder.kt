/*
 * Fills a post's video row from the bound attachment and opens the player on taps.
 * setActionsVisible toggles only the play icon and setPlayEnabled only gates the click, so the two
 * are independent.
 */
package com.vtosters.lite.ui.holder.video

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.VideoBridge
import com.vk.core.util.measure.ScaleType
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.setVisible
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.holders.attachments.BaseAttachmentHolder
import com.vtosters.lite.R
import com.vtosters.lite.attachments.VideoAttachment

/**
 * A video attached to a post (view type 51): its preview, length and title; a tap (while play is
 * enabled) opens the player.
 */
open class VideoSimpleHolder @JvmOverloads constructor(parent: ViewGroup, private val showTitle: Boolean = true) :
    BaseAttachmentHolder(R.layout.post_video, parent), View.OnClickListener {

    private val previewView: FrescoImageView = itemView.findViewById(R.id.video_preview)
    private val playView: View = itemView.findViewById(R.id.video_play)
    private val durationView: TextView = itemView.findViewById(R.id.video_duration)
    private val titleView: TextView = itemView.findViewById(R.id.video_title)
    /**
     * Read on each tap, so a change takes effect at once.
     */
    private var playEnabled = true

    init {
        previewView.setScaleType(ScaleType.CENTER_CROP)
        // The whole row is the click target, handled by onClick below.
        itemView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        val video = (attachment as? VideoAttachment)?.video ?: return
        previewView.setRemoteImage(video.image?.imageSizes)
        // Seconds shown as minutes:seconds with no hours: 125 gives 2:05, 3725 gives 62:05.
        durationView.text = "%d:%02d".format(video.duration / 60, video.duration % 60)
        titleView.text = video.title
        // Hidden when the row was built without titles or the title is null or empty.
        titleView.setVisible(showTitle && !video.title.isNullOrEmpty())
    }

    /** Whether the row shows its play button and other actions (the composer's preview hides them). */
    fun setActionsVisible(visible: Boolean) {
        playView.setVisible(visible)
    }

    /** Whether a tap opens the player (not while the video is still uploading). */
    fun setPlayEnabled(enabled: Boolean) {
        playEnabled = enabled
    }

    override fun onClick(v: View) {
        val video = (attachment as? VideoAttachment)?.video ?: return
        // Skipped silently while play is disabled.
        if (playEnabled) VideoBridge.get().openVideo(v.context, video, ref)
    }
}
