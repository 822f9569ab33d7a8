/*
 * Turns a decoded image into a blurred, tinted header background. It makes a new bitmap the size
 * of the source and fills it with the background color. It then draws the source scaled to 80% and
 * raised, blurs the result in place with native code, and lays a translucent tint over it. One
 * Paint is reused and changed by every drawing step. The colors can be changed through the setters
 * between runs, and each run reads the current values.
 */
package com.vk.imageloader.o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor
import com.vk.medianative.MediaNative
import kotlin.math.roundToInt

class MusicPlaylistHeaderBlurTransform(
    private var blurRadius: Int,
    private var backgroundColor: Int,
    private var tintColor: Int
) : BasePostprocessor() {
    companion object

    private val paint = Paint().apply {
        isAntiAlias = true
        isDither = true
        isFilterBitmap = true
    }

    override fun getName() = this::class.java.simpleName

    /**
     * Restores full opacity after the tint step lowered alpha, so the next run does not draw the
     * scaled source translucently.
     */
    private fun resetPaint() {
        paint.color = backgroundColor
        paint.alpha = 0xFF
    }

    /**
     * Example for a 100x100 source and destination: the rect is 80x80, with x1 = 50 - 40 = 10 and
     * y1 = 50 - 40 - 20 = -10. The image is centered horizontally and shifted up by 20% of the
     * height, and its top 10 pixels fall outside the canvas. The whole source is scaled into this
     * rect.
     */
    private fun drawScaledBitmap(bitmap: Bitmap, destBitmap: Bitmap) {
        resetPaint()
        val stretch = 0.8f
        val yOffset = destBitmap.height * 0.2f
        val newWidth = (bitmap.width * stretch).roundToInt()
        val newHeight = (bitmap.height * stretch).roundToInt()
        val x1 = bitmap.width / 2 - newWidth / 2
        val y1 = bitmap.height / 2 - newHeight / 2 - yOffset.roundToInt()
        val x2 = x1 + newWidth
        val y2 = y1 + newHeight
        val cropRect = Rect(x1, y1, x2, y2)

        val canvas = Canvas(destBitmap)
        canvas.drawBitmap(bitmap, null, cropRect, paint)
    }

    override fun process(sourceBitmap: Bitmap, bitmapFactory: PlatformBitmapFactory): CloseableReference<Bitmap>? {
        val destBitmapReference = bitmapFactory.createBitmap(sourceBitmap.width, sourceBitmap.height)
        try {
            val destBitmap = destBitmapReference.get()

            resetPaint()

            Canvas(destBitmap).run {
                paint.color = backgroundColor
                drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

                drawScaledBitmap(sourceBitmap, destBitmap)

                // Blurs the already composed pixels, so the background border blends into the
                // scaled image.
                MediaNative.blurBitmap(destBitmap, blurRadius)

                paint.color = tintColor
                paint.alpha = 0xCC // 80%
                drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            }
            // Hands the caller its own reference; the local one is closed in finally.
            return CloseableReference.cloneOrNull(destBitmapReference)
        } catch (ule: UnsatisfiedLinkError) {
            // Нативный блюр недоступен: возвращаем копию исходного битмапа
            CloseableReference.closeSafely(destBitmapReference)
            // The fallback returns an unblurred copy of the source, and only the returned clone
            // stays open.
            return bitmapFactory.createBitmap(sourceBitmap).run {
                CloseableReference.cloneOrNull(this).also {
                    CloseableReference.closeSafely(this)
                }
            }
        } finally {
            CloseableReference.closeSafely(destBitmapReference)
        }
    }

    fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
    }

    fun setTintColor(tintColor: Int) {
        this.tintColor = tintColor
    }
}
