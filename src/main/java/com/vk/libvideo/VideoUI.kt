/*
 * Describes a list item's video to the autoplay code. The config and texture view are required;
 * the attach, detach, focus and focus-controller callbacks default to doing nothing.
 */
package com.vk.libvideo

import android.view.View
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.media.player.video.view.VideoTextureView

/**
 * A video shown in a list item: its view to draw into and how it plays there. The list's autoplay
 * helper tells it when its item is attached to or detached from the list and whether it is the
 * focused (playing) video.
 */
interface VideoUI {
    fun getVideoConfig(): AutoPlayConfig
    /**
     * May be null, so callers must handle an item that has no view to draw into.
     */
    fun getVideoView(): VideoTextureView?

    fun onViewAttached(view: View) {}

    fun onViewDetached(view: View) {}

    fun setVideoFocused(focused: Boolean) {}

    fun setFocusController(controller: VideoUIFocusController?) {}
}
