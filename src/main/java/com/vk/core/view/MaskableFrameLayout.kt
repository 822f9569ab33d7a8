package com.vk.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame whose content is cut by a mask drawable: the children are drawn, then the mask over them
 * with the Porter-Duff mode set (its number in [PorterDuff.Mode]'s order; DST_IN keeps what the
 * mask covers). Without a mask the content is drawn as it is.
 */
class MaskableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mask: Drawable? = null

    init {
        setPorterMode(PorterDuff.Mode.DST_IN.ordinal)
    }

    fun setPorterMode(mode: Int) {
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.values()[mode])
        invalidate()
    }

    fun setMask(drawable: Drawable?) {
        mask = drawable
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val m = mask
        if (m == null || width == 0 || height == 0) {
            super.dispatchDraw(canvas)
            return
        }
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        val maskLayer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        m.setBounds(0, 0, width, height)
        m.draw(canvas)
        canvas.restoreToCount(maskLayer)
        canvas.restoreToCount(layer)
    }
}
