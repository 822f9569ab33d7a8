/*
 * Maps the EXIF orientation tag to clockwise degrees. Mirrored or unknown orientations, a missing
 * tag and an unreadable file all give 0.
 */
package com.vk.core.util

import android.media.ExifInterface
import java.io.File
import java.io.IOException

/** Reads the orientation an image file's EXIF data gives. */
object Exif {

    /** The clockwise turn (0, 90, 180 or 270 degrees) the image needs to stand upright. */
    @JvmStatic
    fun getExifOrientation(file: File): Int = try {
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }
}
