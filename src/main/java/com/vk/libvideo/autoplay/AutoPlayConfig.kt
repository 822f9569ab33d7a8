package com.vk.libvideo.autoplay

import android.annotation.SuppressLint
import com.vk.libvideo.VideoTracker

data class AutoPlayConfig(
        val fullscreen: Boolean = false,
        val canRepeat: Boolean = false,
        val autoPlay: Boolean = true,
        val playerType: VideoTracker.PlayerType? = VideoTracker.PlayerType.INLINE,
        val screenProvider: (() -> VideoTracker.Screen?)? = { VideoTracker.Screen.INLINE }
) {
    // Only fullscreen and canRepeat appear in the string; the other fields and the lambda are left
    // out.
    /** A video the user paused still plays when it comes up in this kind of player (full screen). */
    fun shouldForcePlay(): Boolean = fullscreen

    override fun toString() = "AutoPlayConfig(fullscreen=$fullscreen, canRepeat=$canRepeat)"

    companion object {
        /**
         * DEFAULT is one shared instance; code using it gets the same screenProvider lambda.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        val DEFAULT = AutoPlayConfig()
    }
}
