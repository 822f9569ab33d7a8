/*
 * Declares what a video view asks of the screen that holds it and what it reports back. Only
 * getPlayerType and cancel have no body. Every other member is a no-op or returns a fixed value,
 * so a holder overrides only the parts it supports.
 */
package com.vk.libvideo.ui

import com.vk.libvideo.VideoTracker

/**
 * The screen that holds a [VideoView]: what the view asks of it and tells it. A list item's screen
 * (the vertical feed) leaves the full-screen player's parts at these defaults.
 */
interface VideoViewCallback {
    fun getPlayerType(): VideoTracker.PlayerType

    /** The controls were shown or hidden. */
    fun onVisibilityChanged(visible: Boolean) {}

    /**
     * A holder with no volume of its own reports full volume.
     */
    fun getVolume(): Float = 1f

    fun setVolume(volume: Float) {}

    /** The user picked a quality (a PlayerTypes level, -2 for auto). */
    fun setQuality(action: Int) {}

    fun onTapped() {}

    fun setUiVisible(visible: Boolean) {}

    fun cancel()

    fun isDragging(): Boolean = false

    /** Notes whether the video plays now, to go on with it after a pause (share, another screen). */
    fun rememberPlaybackState() {}

    fun isSeeking(): Boolean = false

    fun isControlsVisible(): Boolean = false

    fun showControls() {}

    fun isViewAttached(): Boolean = true

    fun canRotate(): Boolean = true

    /** The decor (the system bars) was shown or hidden. */
    fun onDecorVisibilityChanged(visible: Boolean) {}
}
