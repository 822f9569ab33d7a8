/*
 * Sets the vertical gaps between items in a RecyclerView feed. Every item except the last gets a
 * bottom offset equal to the post side padding dimension. The last item is measured on the spot so
 * that its bottom offset can fill the rest of the parent's height.
 */
package com.vk.libvideo.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.R

class VideoFeedItemDecoration(context: Context,
                              private val lastPadding: Rect) :
        RecyclerView.ItemDecoration() {

    private val spacing = context.resources.getDimension(R.dimen.post_side_padding)

    /**
     * Measures the view with the child specs the layout manager itself would use, so
     * measuredHeight is valid before layout; does nothing when no layout manager is set.
     */
    private fun measureChild(view: View, parent: RecyclerView) {
        val params = view.layoutParams
        val manager: RecyclerView.LayoutManager? = parent.layoutManager
        if (manager == null) return

        val widthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(parent.width, manager.widthMode,
                parent.paddingLeft + parent.paddingRight, params.width, manager.canScrollHorizontally())
        val heightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(parent.height, manager.heightMode,
                parent.paddingTop + parent.paddingBottom, params.height, manager.canScrollVertically())
        view.measure(widthSpec, heightSpec)
    }

    /**
     * Call measureChild for last in feed so that its bottom offset fills the remaining parent height
     * @see ItemDecoration.getItemOffsets
     */
    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(rect, view, parent, state)
        val position = parent.getChildLayoutPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        when (position) {
            count - 1 -> {
                measureChild(view, parent)
                // Takes the larger of the fixed last padding and the leftover height. For example,
                // a parent of 1000, an item of 600, paddingTop 0 and spacing 16 give 384.
                rect.bottom = maxOf(lastPadding.bottom, (parent.height - view.measuredHeight - parent.paddingTop - spacing).toInt())
            }
            else -> rect.bottom = spacing.toInt()

        }
    }
}
