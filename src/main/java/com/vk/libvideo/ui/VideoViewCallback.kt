package com.vk.libvideo.ui

import com.vk.libvideo.VideoTracker

/** The screen that holds a [VideoView]: what the view asks of it and tells it. */
interface VideoViewCallback {
    fun getPlayerType(): VideoTracker.PlayerType

    /** The controls were shown or hidden. */
    fun onVisibilityChanged(visible: Boolean)

    fun getVolume(): Float

    fun setVolume(volume: Float)

    /** The user picked a quality (a PlayerTypes level, -2 for auto). */
    fun setQuality(action: Int)

    fun onTapped()

    fun setUiVisible(visible: Boolean)

    fun cancel()

    fun isDragging(): Boolean

    /** Notes whether the video plays now, to go on with it after a pause (share, another screen). */
    fun rememberPlaybackState()

    fun isSeeking(): Boolean

    fun isControlsVisible(): Boolean

    fun showControls()

    fun isViewAttached(): Boolean

    fun canRotate(): Boolean
}
