/*
 * Clips another drawable to a rounded rectangle and passes size, alpha and colour filter straight
 * to it.
 */
package com.vk.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/** [drawable] drawn with its corners rounded by [radius] px. */
class RoundedDrawable(private val drawable: Drawable, private val radius: Int) : Drawable() {
    private val path = Path()
    private val rect = RectF()

    override fun onBoundsChange(bounds: Rect) {
        // The inner drawable and the clip path follow the same bounds; the path is rebuilt only
        // here, not on every draw.
        drawable.bounds = bounds
        rect.set(bounds)
        path.reset()
        path.addRoundRect(rect, radius.toFloat(), radius.toFloat(), Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        // Saving and restoring keeps the clip from reaching whatever the canvas draws next.
        val save = canvas.save()
        canvas.clipPath(path)
        drawable.draw(canvas)
        canvas.restoreToCount(save)
    }

    override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

    override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
