/*
 * Draws a rounded frame over an image by painting a cached mask bitmap on top of the normal image
 * drawing. The mask is a solid fill with a rounded rectangle cleared out of it and a 1dp outline
 * in the theme's content-background color drawn inside that. The fill comes from the image if it
 * is a ColorDrawable, otherwise from a ColorDrawable background, otherwise white. onMeasure
 * rebuilds the mask only when the size changes and both sides are positive, and onDraw overlays
 * the last mask built. Setting radius does not rebuild the mask by itself, so it must be set
 * before the first measure.
 */
package com.vk.newsfeed.posting.newposter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView

class NewPosterImageView : VKImageView {

    private val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * CLEAR mode erases whatever it draws over, leaving the rounded area transparent so the image
     * shows through.
     */
    private val clearPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val boundsRect = RectF()

    private var maskBitmap: Bitmap? = null
    private var lastWidth = 0
    private var lastHeight = 0
    var radius = 0f

    constructor(context: Context) : super(context) {
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        strokePaint.color = VKThemeHelper.resolveColor(R.attr.background_content)
        strokePaint.strokeWidth = strokeWidth
        strokePaint.style = Paint.Style.STROKE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        strokePaint.color = VKThemeHelper.resolveColor(R.attr.background_content)
        strokePaint.strokeWidth = strokeWidth
        strokePaint.style = Paint.Style.STROKE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        strokePaint.color = VKThemeHelper.resolveColor(R.attr.background_content)
        strokePaint.strokeWidth = strokeWidth
        strokePaint.style = Paint.Style.STROKE
    }

    private fun updateMask(viewWidth: Int, viewHeight: Int) {
        boundsRect.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // A new bitmap is allocated on every size change; ARGB_4444 keeps an alpha channel, which
        // the cleared area needs.
        maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        maskBitmap!!.apply {
            with(Canvas(this)) {
                // The fill color is read only when the mask is built, so a later change to the
                // drawable or background does not reach the mask until the size changes.
                drawColor(when (val drawable = drawable) {
                    is ColorDrawable -> drawable.color
                    else -> (background as? ColorDrawable)?.color ?: Color.WHITE
                })
                drawRoundRect(boundsRect, radius, radius, clearPaint)
                // The outline is inset by half the stroke width so the whole line stays inside the
                // bounds, e.g. a 3px stroke on a 300px-wide view runs from 1.5 to 298.5.
                drawRoundRect(strokeWidth / 2f, strokeWidth / 2f, boundsRect.right - strokeWidth / 2f, boundsRect.bottom - strokeWidth / 2f, radius, radius, strokePaint)
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Nothing is overlaid until a measure with positive width and height has built a mask.
        maskBitmap?.apply { canvas?.drawBitmap(this, 0f, 0f, bitmapPaint) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The view takes exactly the spec sizes, whatever the spec mode or the image's own size.
        setMeasuredDimension(width, height)
        // Measuring 400x300 twice builds one mask; a later 400x0 pass builds none but records
        // height 0, so a return to 400x300 builds a new mask.
        if ((height != lastHeight || width != lastWidth) && width > 0 && height > 0) updateMask(width, height)
        lastWidth = width
        lastHeight = height
    }

    companion object {
        private val strokeWidth = Screen.dp(1).toFloat()
    }
}
