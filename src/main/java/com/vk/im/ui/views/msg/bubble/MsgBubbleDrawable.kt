/*
 * Draws a message bubble by delegating to one inner drawable chosen in applyStyle, which resolves
 * the style's theme attribute for a bubble part, loads or reuses that drawable, tints it, and
 * copies the style's padding for getPadding. Bounds and alpha are kept in fields so they can be
 * reapplied whenever the inner drawable is swapped, and draw paints nothing while no drawable is
 * set.
 */
package com.vk.im.ui.views.msg.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.SparseArray
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.vk.core.util.getDrawableCompat
import com.vk.core.util.resolveAttrRes

class MsgBubbleDrawable(private val context: Context) : Drawable() {
    /**
     * Keyed by resolved resource id; entries are never removed, so each resource is loaded once
     * and then reused and retinted on later applyStyle calls.
     */
    private val drawableCache = SparseArray<Drawable>()
    private val bounds = Rect()
    private val padding = Rect()
    private var drawable: Drawable? = null
    private var alpha: Int = 0

    init {
        // The alpha field starts at 0, so it must be raised to 255 before the first applyStyle
        // copies it onto the inner drawable.
        setAlpha(255)
        applyStyle(MsgBubbleStyle.defaultStyle(false, false), MsgBubblePart.FULL, 0)
    }

    private fun loadDrawable(@DrawableRes resId: Int): Drawable {
        // mutate gives this drawable its own state, so the tint and alpha set here do not reach
        // other users of the same resource.
        return context.getDrawableCompat(resId)!!.mutate()
    }

    fun applyStyle(style: MsgBubbleStyle, part: MsgBubblePart, @ColorInt color: Int) {
        // The style gives a theme attribute; resolve it to the actual drawable resource
        val drawableRes = style.getDrawableRes(part)
        val resId =
            if (drawableRes == 0) 0
            else context.resolveAttrRes(drawableRes)

        if (resId == 0) {
            drawable = null
        } else {
            drawable = drawableCache.get(resId)
            if (drawable == null) {
                drawable = loadDrawable(resId)
                drawableCache.put(resId, drawable)
            }

            if (color != 0) {
                style.getTintMode()?.let {
                    drawable?.setTint(color)
                    drawable?.setTintMode(it)
                }
            }
        }

        // A cached or freshly loaded drawable may hold another alpha and old bounds, so both are
        // pushed again after every swap.
        drawable?.alpha = alpha

        drawable?.setBounds(bounds)
        drawable?.setColorFilter(null)

        padding.set(style.getPadding(part))
    }

    override fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
    }

    override fun getIntrinsicHeight(): Int {
        return -1
    }

    override fun getIntrinsicWidth(): Int {
        return -1
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getPadding(rect: Rect): Boolean {
        rect.set(padding)
        return true
    }

    override fun onBoundsChange(rect: Rect) {
        bounds.set(rect)
        drawable?.setBounds(bounds)
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        drawable?.alpha = this.alpha
        invalidateSelf()
    }

    // Color filters are not supported by this drawable
    fun rejectColorFilter(colorFilter: ColorFilter?): Nothing {
        throw IllegalStateException()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        rejectColorFilter(colorFilter)
    }
}
