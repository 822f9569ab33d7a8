package com.vk.libvideo

import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.media.player.video.view.VideoTextureView

/**
 * A video shown in a list item: its view to draw into and how it plays there.
 */
interface VideoUI {
    fun getVideoConfig(): AutoPlayConfig
    fun getVideoView(): VideoTextureView?
}
