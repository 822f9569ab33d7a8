/*
 * Draws a translucent tint over a wrapped feed row while the overlay is on. The tint is drawn
 * after the row's children, so it covers them.
 */
package com.vk.newsfeed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.FrameLayout

/**
 * Wraps a feed row while post view time is tracked; with the overlay on it tints the row
 * (alternating two colours by [setEven]) to show which rows count as seen.
 */
class DebugContainer(context: Context) : FrameLayout(context) {
    private var drawOverlay = false
    private var even = false

    init {
        setWillNotDraw(false)
    }

    fun setDrawOverlay(drawOverlay: Boolean) {
        this.drawOverlay = drawOverlay
    }

    fun setEven(even: Boolean) {
        this.even = even
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (drawOverlay) {
            // Alpha is 48 of 255, about a fifth: green for even rows, blue for the rest. The
            // setters do not redraw, so a change shows on the next draw.
            canvas.drawColor(if (even) Color.argb(48, 0, 200, 0) else Color.argb(48, 0, 0, 200))
        }
    }
}
