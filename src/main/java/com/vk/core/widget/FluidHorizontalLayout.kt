/*
 * Mirrors a FrameLayout's horizontal layout by switching its layout direction. Order 1 gives
 * right-to-left; any other value gives left-to-right. Children with start gravity therefore move
 * to the end.
 */
package com.vk.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A part's frame whose content lines up from the start or, for the user's own messages, from the end:
 * [setOrder] 0 keeps the reading direction, 1 mirrors it (the children's start gravities then sit at the end).
 */
open class FluidHorizontalLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var order = 0

    fun setOrder(order: Int) {
        // setOrder(0) on a new view returns here, so the view keeps the direction it inherits
        // until another order is set.
        if (this.order == order) return
        this.order = order
        layoutDirection = if (order == 1) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        // Relayout is needed because children with start or end gravity now sit on the other side.
        requestLayout()
    }
}
