/*
 * Draws a ring progress indicator with two stroke paints. A host sets the drawable's level,
 * onLevelChange turns it into a fraction from 0 to 1, and draw sizes the stroke from the bounds
 * and sweeps the filled arc from the top. In indeterminate mode, which is the default, draw
 * ignores the level; when auto-rotating, it also asks for its own next frame.
 */
package com.vk.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * A ring that fills clockwise with the drawable's level (0..10000, as a ProgressBar sets it for its
 * progress): a background ring in one colour, the filled arc in another. Indeterminate, it draws a
 * quarter arc that turns by itself (when auto-rotating).
 */
class CircularProgressDrawable(private val roundCaps: Boolean) : Drawable() {
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        if (roundCaps) strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    private var progressScale = 1f
    private var indeterminate = true
    private var autoRotate = true
    private var progress = 0f

    fun setColors(backgroundColor: Int, progressColor: Int) {
        backgroundPaint.color = backgroundColor
        progressPaint.color = progressColor
        invalidateSelf()
    }

    /** The part of the ring that a full progress fills (1 = the whole ring). */
    fun setProgressScale(scale: Float) {
        progressScale = scale
        invalidateSelf()
    }

    fun setIndeterminate(indeterminate: Boolean) {
        this.indeterminate = indeterminate
        invalidateSelf()
    }

    fun setAutoRotate(autoRotate: Boolean) {
        this.autoRotate = autoRotate
        invalidateSelf()
    }

    /** Empties the ring. */
    fun resetProgress() {
        progress = 0f
        // A drawable only calls onLevelChange when the level changes, so setting a level of 0
        // would not reset progress if the level were already 0; progress is zeroed directly for
        // that case.
        level = 0
        invalidateSelf()
    }

    override fun onLevelChange(level: Int): Boolean {
        // Level 2500 gives 0.25, a sweep of 90 degrees at scale 1.
        progress = level / 10000f
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        // A tenth of the shorter side: 48x48 bounds give a 4.8 px stroke. The oval is inset by
        // half of that so the stroke stays inside the bounds.
        val stroke = minOf(bounds.width(), bounds.height()) / 10f
        backgroundPaint.strokeWidth = stroke
        progressPaint.strokeWidth = stroke
        oval.set(bounds)
        oval.inset(stroke / 2, stroke / 2)
        canvas.drawOval(oval, backgroundPaint)
        if (indeterminate) {
            // One turn per second: 250 ms into a second gives 90 degrees. The -90 below puts 0 at
            // twelve o'clock.
            val start = if (autoRotate) (SystemClock.uptimeMillis() % 1000L) * 0.36f else 0f
            canvas.drawArc(oval, start - 90f, 90f, false, progressPaint)
            // Asking for a redraw from inside draw keeps the arc turning every frame while the
            // drawable is shown.
            if (autoRotate) invalidateSelf()
        } else {
            canvas.drawArc(oval, -90f, 360f * progress * progressScale, false, progressPaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        progressPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        progressPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
