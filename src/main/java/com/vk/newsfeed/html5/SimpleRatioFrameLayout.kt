/*
 * A LinearLayout whose size is forced from the width its parent offers, capped at maxWidth, and
 * from a width-to-height ratio.
 */
package com.vk.newsfeed.html5

import android.content.Context
import android.widget.LinearLayout

/** A layout as wide as it may be (at most [maxWidth]) and as high as its width over [setRatio]'s ratio. */
class SimpleRatioFrameLayout(context: Context) : LinearLayout(context) {

    var maxWidth: Int = Int.MAX_VALUE
    private var ratio = 1f

    /** Width to height. */
    fun setRatio(ratio: Float) {
        if (this.ratio == ratio) return
        this.ratio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = minOf(MeasureSpec.getSize(widthMeasureSpec), maxWidth)
        // Example: with 1080 offered, maxWidth 720 and a ratio of 16/9, the layout measures 720 by
        // 405.
        val height = (width / ratio).toInt()
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
