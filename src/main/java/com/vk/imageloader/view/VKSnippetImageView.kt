/*
 * After the base view draws the picture, onDraw strokes a one-pixel rectangle in borderColor along
 * the view's edge. Each setter stores its value and invalidates so the next draw uses it.
 */
package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet

/** The image view of link and map snippets. */
open class VKSnippetImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VKImageView(context, attrs, defStyle) {

    private var borderColor = 0
    private var type = 0

    /** The colour of the thin border drawn round the picture (0: none). */
    fun setBorderColor(color: Int) {
        borderColor = color
        invalidate()
    }

    /** The snippet's kind (its corners and proportions, as the snippet's row sets them). */
    fun setType(type: Int) {
        this.type = type
        invalidate()
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        super.onDraw(canvas)
        if (borderColor != 0) {
            val paint = android.graphics.Paint().apply {
                style = android.graphics.Paint.Style.STROKE
                color = borderColor
                strokeWidth = 1f
            }
            // The half-pixel inset puts the centred one-pixel stroke fully inside the view: with
            // width 100 the right edge at 99.5 covers pixel 99.
            canvas.drawRect(0.5f, 0.5f, width - 0.5f, height - 0.5f, paint)
        }
    }
}
