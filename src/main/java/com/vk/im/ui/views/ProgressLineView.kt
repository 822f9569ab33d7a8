/*
 * Each setter stores a value and redraws. onDraw paints the grey background over the whole view
 * and then the coloured part, sized by the share of progress within min to max.
 */
package com.vk.im.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A thin line filled from the left by progress between min and max (a chat money request's sum so far). */
class ProgressLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var min = 0L
    private var max = 100L
    private var progress = 0L
    private val backPaint = Paint().apply { color = Color.LTGRAY }
    private val linePaint = Paint().apply { color = Color.rgb(0x4a, 0x86, 0xc8) }

    fun setMin(min: Long) {
        this.min = min
        invalidate()
    }

    fun setMax(max: Long) {
        this.max = max
        invalidate()
    }

    fun setProgress(progress: Long) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, h, backPaint)
        val range = max - min
        // When max is not above min, only the background is drawn.
        if (range > 0) {
            // Progress is clamped to the range, so values outside it draw an empty or a full line.
            // Example: min 0, max 200 and progress 50 fill a quarter of the width.
            val part = ((progress - min).coerceIn(0, range)).toFloat() / range
            canvas.drawRect(0f, 0f, w * part, h, linePaint)
        }
    }
}
