/*
 * A value record of the video playing now, which VideoAutoPlay.bind hands to
 * AutoPlayInstanceHolder. As a data class, its equality compares all four fields.
 */
package com.vk.libvideo.autoplay

import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.VideoUIHolder
import com.vk.media.player.video.view.VideoTextureView

/**
 * The video chosen to play now in a list: its player, how it plays, the view it draws into and the item holding it.
 */
data class AutoPlayNow(
    val autoPlay: AutoPlay,
    val config: AutoPlayConfig,
    val videoView: VideoTextureView?,
    val viewHolder: RecyclerView.ViewHolder?
) {
    /**
     * A function-style accessor that returns the same object as the autoPlay property.
     */
    fun autoPlay(): AutoPlay = autoPlay

    /** The item's holder when it shows one video. */
    val videoViewHolder: VideoUIHolder.VideoViewHolder?
        get() = viewHolder as? VideoUIHolder.VideoViewHolder
}
