/*
 * An AppBarLayout that lets a pluggable callback decide the order its children are drawn in.
 * Without a callback, children draw in index order. The bundled callback reverses that order, and
 * disableTabs clears every child's scroll flags so that none of them collapses.
 */
package com.vk.core.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout

/**
 * An app bar whose children are drawn in the order a [DrawingOrderCallback] gives, so that a child
 * scrolling away can pass under the one kept on top.
 */
class AppBarLayoutWithDrawingOrderCallback @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppBarLayout(context, attrs) {

    private var drawingOrderCallback: DrawingOrderCallback? = null

    fun setDrawingOrderCallback(callback: DrawingOrderCallback?) {
        drawingOrderCallback = callback
        // ViewGroup asks getChildDrawingOrder only while this flag is on, and invalidate redraws
        // at once in the new order.
        isChildrenDrawingOrderEnabled = callback != null
        invalidate()
    }

    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int =
        drawingOrderCallback?.getChildDrawingOrder(childCount, drawingPosition) ?: drawingPosition

    /** A bar without its tabs: none of its children scrolls away any more. */
    fun disableTabs() {
        for (i in 0 until childCount) {
            // Children whose params are not AppBarLayout's are skipped. Setting the params back
            // requests a new layout.
            val params = getChildAt(i).layoutParams as? LayoutParams ?: continue
            params.scrollFlags = 0
            getChildAt(i).layoutParams = params
        }
    }

    interface DrawingOrderCallback {
        fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int

        companion object {
            /** The first child drawn last: the top child stays over those scrolling under it. */
            fun create(): DrawingOrderCallback = object : DrawingOrderCallback {
                // With 3 children, drawing positions 0, 1 and 2 map to children 2, 1 and 0, so
                // child 0 is drawn last.
                override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int) = childCount - 1 - drawingPosition
            }
        }
    }
}
