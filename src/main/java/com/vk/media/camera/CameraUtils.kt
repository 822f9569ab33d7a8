/*
 * Holds stateless camera helpers. They cover frame sizes and map the camera's landscape preview
 * size to an upright recording size. They also look up how each of the device's cameras faces.
 */
package com.vk.media.camera

import android.hardware.Camera
import lib.media.core.MediaUtils

/** Sizes of the camera's frames. */
object CameraUtils {

    /** A frame's width and height in pixels. */
    class CameraSize(private val width: Int, private val height: Int) {
        fun width(): Int = width
        fun height(): Int = height
        /**
         * A square frame counts as landscape, because only a strictly greater height makes it
         * portrait.
         */
        fun isPortrait(): Boolean = height > width
        override fun toString(): String = "${width}x$height"
    }

    /** Told of a photo taken: its bitmap when one is made, or the camera's JPEG data. */
    interface PhotoCallback {
        fun onPhotoTaken(bitmap: android.graphics.Bitmap?, data: ByteArray?)
    }

    /** The recording's frame size for the preview's (landscape) size, turned upright in portrait. */
    @JvmStatic
    fun getRecordSize(config: MediaUtils.Config, portrait: Boolean): MediaUtils.FrameConfig =
        if (portrait) MediaUtils.FrameConfig(config.height(), config.width())
        else MediaUtils.FrameConfig(config.width(), config.height())

    /**
     * Whether the camera's frames are drawn from their YUV pixels; here they go as a texture (the
     * YUV path serves the native mask processor, which the build has not).
     */
    @JvmStatic
    fun useYuv(): Boolean = false

    /**
     * Reads the camera's facing through the legacy Camera API. Any RuntimeException from the
     * lookup, such as one for an id the device lacks, gives false.
     */
    @JvmStatic
    fun isFrontCamera(cameraId: Int): Boolean = try {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
    } catch (e: RuntimeException) {
        false
    }
}
