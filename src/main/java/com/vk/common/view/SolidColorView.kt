/*
 * Draws a rounded rectangle the size of the view in one colour, using an anti-aliased paint. The
 * colour and the corner radius are plain state that onDraw reads, and each setter invalidates the
 * view so the next draw picks up the change.
 */
package com.vk.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A plain panel of one colour with rounded corners (a card's dimming over its picture). */
class SolidColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /** The corners' radius in pixels. */
    var cornerRadius: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The rectangle is refilled from the current size on every draw, so a resize needs no
        // extra call. A radius of 0 gives square corners.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
    }
}
