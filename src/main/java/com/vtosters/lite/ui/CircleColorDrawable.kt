/*
 * Draws a filled circle centred in the bounds and sized by the shorter side, plus a stroked ring
 * over it once the border is enabled. Each border setter changes one paint or flag and asks for a
 * redraw, so they can be called in any order, before or after the drawable is shown.
 */
package com.vtosters.lite.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A circle of one colour filling the bounds, with an optional border. */
class CircleColorDrawable(color: Int) : Drawable() {
    /**
     * this.color is needed here: inside apply, a bare color would name the constructor parameter,
     * not the Paint's property.
     */
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var borderEnabled = false

    fun setBorderEnabled(enabled: Boolean) {
        borderEnabled = enabled
        invalidateSelf()
    }

    fun setBorderWidth(width: Float) {
        border.strokeWidth = width
        invalidateSelf()
    }

    fun setBorderColor(color: Int) {
        border.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val radius = Math.min(b.width(), b.height()) / 2f
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, fill)
        // The ring's radius is pulled in by half the stroke so the stroke lies inside the fill's
        // edge. With 100×80 bounds and width 4, the radius is 38 and the stroke spans 36 to 40.
        if (borderEnabled) canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius - border.strokeWidth / 2, border)
    }

    override fun setAlpha(alpha: Int) {
        fill.alpha = alpha
        border.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fill.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
