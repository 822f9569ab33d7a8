/*
 * Draws one piece, loaded from the single resource, over the bounds, and leaves a strip at the
 * bottom while the shadow flag is on. Alpha and the colour filter go straight to that piece.
 */
package com.vk.core.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * The background of a section card: its [top] piece over the card's first row, [middle] over the
 * rows between, [bottom] under its last; one row alone takes [single]. This background is of one
 * card of one block, so it draws [single] over its bounds, with the card's shadow under it while
 * the shadow is on.
 */
class SectionBackground(
    context: Context,
    @DrawableRes top: Int,
    @DrawableRes middle: Int,
    @DrawableRes bottom: Int,
    @DrawableRes single: Int
) : Drawable() {

    /**
     * mutate keeps alpha and colour filter changes made here off other drawables loaded from the
     * same resource.
     */
    private val piece: Drawable? = ContextCompat.getDrawable(context, single)?.mutate()
    private var shadowEnabled = true
    /**
     * One dp in pixels; at density 2.75, the toInt in draw takes 2 px off the bottom.
     */
    private val shadow = context.resources.displayMetrics.density

    fun setShadowEnabled(enabled: Boolean) {
        shadowEnabled = enabled
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        piece?.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom - if (shadowEnabled) shadow.toInt() else 0)
        piece?.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        piece?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        piece?.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
