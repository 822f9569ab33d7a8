package com.vk.media.camera

/** Sizes of the camera's frames. */
object CameraUtils {

    /** A frame's width and height in pixels. */
    class CameraSize(private val width: Int, private val height: Int) {
        fun width(): Int = width
        fun height(): Int = height
    }
}
