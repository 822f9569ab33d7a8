/*
 * Lays out children as equal squares, sized so that limit of them fill the given width, and makes
 * its own height one square plus vertical padding.
 */
package com.vk.market.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import kotlin.math.max

class SizeLimitedLinearLayout : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var limit = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wSize = MeasureSpec.getSize(widthMeasureSpec)
        val dividerSpaceWidth = dividerDrawable?.intrinsicWidth?:0
        // Width left for squares after padding and limit - 1 dividers. For example, a width of 360
        // with 16 px padding on each side and 4 dividers of 8 px when limit is 5 leaves 296,
        // giving 59 px squares.
        val remainingSpace = wSize - paddingStart - paddingEnd - dividerSpaceWidth * max(0, limit - 1)
        val squareSize = remainingSpace / limit
        setMeasuredDimension(wSize, squareSize + paddingTop + paddingBottom)
        // Every visible child is measured at exactly squareSize on both axes, whatever its layout
        // params.
        val subviewSpec = MeasureSpec.makeMeasureSpec(squareSize, MeasureSpec.EXACTLY)
        for (i_view in 0 until childCount) {
            getChildAt(i_view).let {
                if (it.visibility != View.GONE) {
                    it.measure(subviewSpec, subviewSpec)
                }
            }
        }
    }

    fun setLimits(limit: Int) {
        // The new limit takes effect on the next measure pass.
        this.limit = limit
        invalidate()
    }

}
