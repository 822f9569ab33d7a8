/*
 * Bitmap helpers: scaleInto draws into an existing bitmap with one filtering paint shared by all
 * calls, and cropBitmap returns a factory-made bitmap whose reference the caller must close.
 */
package com.vk.imageloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory

object ImageLoaderUtils {

    private val scalePaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** Draws the whole source stretched over the whole destination. */
    @JvmStatic
    fun scaleInto(source: Bitmap, dest: Bitmap) {
        // The null source rectangle takes the whole source, and filtering smooths the result when
        // the sizes differ, e.g. 100×100 drawn into 50×50.
        Canvas(dest).drawBitmap(source, null, Rect(0, 0, dest.width, dest.height), scalePaint)
    }

    /** A new bitmap from the factory holding the region (left, top, width, height) of the source. */
    @JvmStatic
    fun cropBitmap(
        factory: PlatformBitmapFactory,
        source: Bitmap,
        left: Int,
        top: Int,
        width: Int,
        height: Int
    ): CloseableReference<Bitmap> = factory.createBitmap(source, left, top, width, height)
}
