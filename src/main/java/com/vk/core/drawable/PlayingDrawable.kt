/*
 * Draws a row of bottom-aligned bars, sized from resources through ResourceBuilder. The drawable
 * is stateful: onStateChange watches state_activated and switches between a stepped pattern of
 * tall bars and flat bars at the least height. It redraws only when that flag changes.
 */
package com.vk.core.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.core.content.ContextCompat

/**
 * The "now playing" mark: a row of bars of one colour. While the drawable is activated (playing)
 * the bars stand at their full height, else at their least height.
 */
class PlayingDrawable private constructor(
    private val rectCount: Int,
    private val rectWidth: Float,
    private val rectHeight: Float,
    private val rectMinHeight: Float,
    private val gap: Float,
    color: Int
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private var playing = false

    /**
     * The bars plus the gaps between them: 3 bars 4 px wide with 2 px gaps give 3*4 + 2*2 = 16.
     */
    override fun getIntrinsicWidth(): Int = (rectCount * rectWidth + (rectCount - 1) * gap).toInt()

    override fun getIntrinsicHeight(): Int = rectHeight.toInt()

    /**
     * Without this, views would not pass their drawable state here.
     */
    override fun isStateful(): Boolean = true

    override fun onStateChange(state: IntArray): Boolean {
        val activated = state.contains(android.R.attr.state_activated)
        // Returning false when the flag is unchanged tells the view that no redraw is needed.
        if (activated == playing) return false
        playing = activated
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        for (i in 0 until rectCount) {
            // Playing heights step between half and full height. With 3 bars, i = 0, 1, 2 give
            // (i*7 % 3) + 1 = 1, 2, 3, so the bars are 2/3, 5/6 and all of rectHeight.
            val height = if (playing) rectHeight * (0.5f + 0.5f * ((i * 7 % rectCount) + 1) / rectCount) else rectMinHeight
            val left = b.left + i * (rectWidth + gap)
            // Each bar rests on bounds.bottom, so shorter bars leave space at the top.
            canvas.drawRect(left, b.bottom - height, left + rectWidth, b.bottom.toFloat(), paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /** Builds the drawable from resources: counts, sizes and the colour. */
    class ResourceBuilder(private val context: Context) {
        /**
         * Three bars unless set; the sizes and the colour stay 0 until their setters run.
         */
        private var count = 3
        private var width = 0f
        private var height = 0f
        private var minHeight = 0f
        private var gap = 0f
        private var color = 0

        fun setRectCount(@IntegerRes id: Int) = apply { count = context.resources.getInteger(id) }
        fun setRectWidth(@DimenRes id: Int) = apply { width = context.resources.getDimension(id) }
        fun setRectHeight(@DimenRes id: Int) = apply { height = context.resources.getDimension(id) }
        fun setRectMinHeight(@DimenRes id: Int) = apply { minHeight = context.resources.getDimension(id) }
        fun setGap(@DimenRes id: Int) = apply { gap = context.resources.getDimension(id) }
        fun setColor(@ColorRes id: Int) = apply { color = ContextCompat.getColor(context, id) }

        /**
         * Each call makes a new drawable, so the builder can be reused.
         */
        fun build(): Drawable = PlayingDrawable(count, width, height, minHeight, gap, color)
    }
}
