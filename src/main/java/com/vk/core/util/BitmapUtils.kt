package com.vk.core.util

import android.graphics.Bitmap
import java.util.concurrent.Callable

object BitmapUtils {

    /** A new ARGB_8888 bitmap, or null when there is no memory for it. */
    @JvmStatic
    fun createBitmap(width: Int, height: Int): Bitmap? = try {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    } catch (e: OutOfMemoryError) {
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
        null
    }
}
