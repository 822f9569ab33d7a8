/*
 * Caps the frame's size by rewriting both incoming measure specs through constrain before the
 * frame measures itself and its children, so children see the smaller bound. Each setter stores
 * its cap and requests a layout, so the cap takes effect on the next pass.
 */
package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A frame that is never laid out larger than its maximum width and height (in pixels; 0 for none). */
class ConstrainedFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var maxWidth = 0
    private var maxHeight = 0

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
        requestLayout()
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(constrain(widthMeasureSpec, maxWidth), constrain(heightMeasureSpec, maxHeight))
    }

    private fun constrain(spec: Int, max: Int): Int {
        // A cap of 0 or less leaves the spec as the parent gave it.
        if (max <= 0) return spec
        val size = View.MeasureSpec.getSize(spec)
        // An unspecified parent becomes AT_MOST the cap; otherwise the mode is kept and the size
        // is clipped: EXACTLY 500 with cap 300 gives EXACTLY 300, and AT_MOST 200 stays 200.
        return when (View.MeasureSpec.getMode(spec)) {
            View.MeasureSpec.UNSPECIFIED -> View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST)
            else -> View.MeasureSpec.makeMeasureSpec(Math.min(size, max), View.MeasureSpec.getMode(spec))
        }
    }
}
