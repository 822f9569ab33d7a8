/*
 * Draws one string in fake bold, centred in whatever bounds it is given; the intrinsic size only
 * suggests how big those bounds should be.
 */
package com.vk.core.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue

/** A line of text drawn as a drawable, sized to the text plus paddingDp on each side and centred in its bounds. */
class TextDrawable(resources: Resources, private val text: String, textSize: Float, paddingDp: Float, textColor: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        color = textColor
        isFakeBoldText = true
    }
    /**
     * Converts dp to px: 8 dp at density 3 gives 24 px.
     */
    private val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, resources.displayMetrics).toInt()

    override fun getIntrinsicWidth() = paint.measureText(text).toInt() + 2 * padding

    /**
     * The font's height plus a single padding: ascent -30 and descent 8 with a 24 px padding give
     * 62.
     */
    override fun getIntrinsicHeight() = (paint.descent() - paint.ascent()).toInt() + padding

    override fun draw(canvas: Canvas) {
        val x = bounds.exactCenterX() - paint.measureText(text) / 2
        // ascent is negative, so this baseline centres the glyph box: ascent -30 and descent 8 put
        // the baseline 11 px below the centre.
        val y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(text, x, y, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
