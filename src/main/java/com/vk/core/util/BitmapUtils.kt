/*
 * Creates, scales, crops and rotates bitmaps, and computes a decode sample size. Calls that
 * allocate return a new bitmap or null. Crop and rotate hand back the input itself when nothing
 * changes, so a caller must not recycle the input assuming it got a copy.
 */
package com.vk.core.util

import android.graphics.Bitmap
import java.util.concurrent.Callable

object BitmapUtils {

    /** A new ARGB_8888 bitmap, or null when there is no memory for it. */
    @JvmStatic
    fun createBitmap(width: Int, height: Int): Bitmap? = try {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    } catch (e: OutOfMemoryError) {
        // Only OutOfMemoryError is caught; a zero or negative size still throws
        // IllegalArgumentException from createBitmap.
        null
    }

    /** The bitmap scaled to width x height (a new bitmap), or null for a null bitmap. */
    @JvmStatic
    fun resize(bitmap: Bitmap?, width: Int, height: Int): Bitmap? =
        bitmap?.let { Bitmap.createScaledBitmap(it, width, height, true) }

    /** Width over height. */
    @JvmStatic
    fun getAspectRatio(bitmap: Bitmap): Float = bitmap.width.toFloat() / bitmap.height

    /** The callable's result, or null when it throws (out of memory included). */
    @JvmStatic
    fun <T> safeCall(callable: Callable<T>): T? = try {
        callable.call()
    } catch (e: Throwable) {
        // Catching Throwable also swallows errors such as OutOfMemoryError, so a null result
        // cannot tell a failure from a callable that returned null.
        null
    }

    /** The centre [width] x [height] of the bitmap (the bitmap itself when it is that size). */
    @JvmStatic
    fun centerCropBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        if (bitmap.width == width && bitmap.height == height) return bitmap
        // Requested sizes larger than the bitmap are clamped to it: a 100x80 bitmap asked for
        // 120x60 gives w=100, h=60, taken from offset (0, 10).
        val w = minOf(width, bitmap.width)
        val h = minOf(height, bitmap.height)
        return Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
    }

    /**
     * The largest power-of-two sample size that keeps the decoded image (sizes read into
     * [options] with inJustDecodeBounds) at least [reqWidth] x [reqHeight].
     */
    @JvmStatic
    fun calcInSampleSize(options: android.graphics.BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var sampleSize = 1
        // Doubles only while both halved sides stay at or above the request. For 4000x3000 and
        // 1000x1000, size 2 passes (2000x1500), then 4 fails (750 < 1000), so 2 is returned.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        return sampleSize
    }

    /** The bitmap turned by [degrees] clockwise (and mirrored when [flip]); the bitmap itself for 0. */
    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, degrees: Int, flip: Boolean): Bitmap {
        if (degrees % 360 == 0 && !flip) return bitmap
        val matrix = android.graphics.Matrix()
        // postScale then postRotate applies the mirror before the turn; with flip and 0 degrees
        // only the mirror is applied.
        if (flip) matrix.postScale(-1f, 1f)
        matrix.postRotate(degrees.toFloat())
        // Filtering smooths turns that aren't right angles; the result is a new bitmap sized to
        // the transformed bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
