/*
 * Fills the bounds with one colour through a path rebuilt on each draw, so later changes of bounds
 * or radii take effect on the next frame. radii holds an x and a y value per corner in the order
 * top-left, top-right, bottom-right, bottom-left, which is the layout Path.addRoundRect reads. For
 * example, setCornerRadii(8, 8, 0, 0) stores 8,8,8,8,0,0,0,0 and rounds only the top corners.
 * Every setter ends in invalidateSelf so the new look is redrawn.
 */
package com.vk.im.ui.drawables

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.vk.im.ui.views.Corners

/** A plain colour with rounded corners, each corner's radius set on its own. */
open class RoundCornerColorDrawable(color: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val radii = FloatArray(8)
    private val path = Path()
    private val rect = RectF()

    /** The colour with all four corners of [cornerRadius]. */
    constructor(color: Int, cornerRadius: Int) : this(color) {
        setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
    }

    /** The corners of a picture in a grid. */
    fun setCorners(corners: Corners) = setCornerRadii(corners.topLeft, corners.topRight, corners.bottomRight, corners.bottomLeft)

    /** All four corners of [radius]. */
    fun setCornerRadius(radius: Int) = setCornerRadii(radius, radius, radius, radius)

    fun setCornerRadii(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        for ((i, r) in listOf(topLeft, topRight, bottomRight, bottomLeft).withIndex()) {
            radii[i * 2] = r.toFloat()
            radii[i * 2 + 1] = r.toFloat()
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        path.reset()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
