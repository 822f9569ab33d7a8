/*
 * Draws the mark of a disappearing chat as a ring with two clock hands, in a colour set through
 * setColor. The stroke is an eighth of the intrinsic size. The ring's radius is half the shorter
 * side of the bounds minus the full stroke width. For a 48 px size in 48×48 bounds, the stroke is
 * 6 and the radius 24 − 6 = 18. The hands then reach 10.8 up and 8.1 to the right. Half a stroke
 * of margin stays inside the bounds.
 */
package com.vk.im.ui.drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.vk.core.util.Screen

/** The mark of a chat whose messages vanish: a ring in the theme's colour around a clock hand. */
class CasperIndicatorDrawable private constructor(private val size: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = size / 8f
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val r = bounds.width().coerceAtMost(bounds.height()) / 2f - paint.strokeWidth
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        canvas.drawCircle(cx, cy, r, paint)
        canvas.drawLine(cx, cy, cx, cy - r * 0.6f, paint)
        canvas.drawLine(cx, cy, cx + r * 0.45f, cy, paint)
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        @JvmStatic
        fun create(context: Context): CasperIndicatorDrawable = CasperIndicatorDrawable(Screen.dp(16))
    }
}
