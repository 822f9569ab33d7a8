/*
 * Pushes the adapter's last item down so it sits at the bottom of the RecyclerView when the
 * content above it is shorter than the list. getItemOffsets finds the last item and sets its top
 * offset from calculateFooterOffset. That method subtracts the height of the other attached
 * children and the footer from the padded list height. A footer that has not been laid out yet is
 * measured first so that its height counts.
 */
package com.vk.market.orders.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.marginBottom
import com.vk.extensions.marginLeft
import com.vk.extensions.marginRight
import com.vk.extensions.marginTop
import kotlin.math.min

class StickyFooterItemDecoration : RecyclerView.ItemDecoration() {
    private fun getItemHeightWithMargins(child: View): Int {
        return child.height + (child.layoutParams as RecyclerView.LayoutParams).let { it.topMargin + it.bottomMargin }
    }

    private fun calculateFooterOffset(parent: RecyclerView, footer: View, itemCount: Int): Int {
        val occupiedHeight = getOccupiedHeight(parent, footer, itemCount)
        // Example: a 1000px list with no padding, 600px of rows above and a 100px footer leaves a
        // 300px gap; content taller than the list gives 0.
        return (parent.height - parent.paddingTop - parent.paddingBottom - occupiedHeight).coerceAtLeast(0)
    }

    private fun layoutFooterView(view: View, parent: ViewGroup) {
        // Measures and lays out the footer so that its height is known.
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val parentWidth = parent.width
        val parentHeight = parent.height
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
        // Width is fixed to the list, while height is unspecified so the footer takes its natural
        // height.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.UNSPECIFIED)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.paddingLeft + parent.paddingRight + view.marginLeft() + view.marginRight(),
                view.layoutParams.width)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.paddingTop + parent.paddingBottom + view.marginTop() + view.marginBottom(),
                view.layoutParams.height)
        view.measure(childWidthSpec, childHeightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun getOccupiedHeight(recyclerView: RecyclerView, footer: View, itemCount: Int): Int {
        var occupiedHeight = 0
        val childCount = min(recyclerView.childCount, itemCount)
        // Sums every attached child except the last, which is taken to be the footer itself; with
        // a single child the range is empty.
        for (i in 0..childCount - 2) {
            val child = recyclerView.getChildAt(i)
            occupiedHeight += getItemHeightWithMargins(child)
        }
        if (footer.height == 0) {
            layoutFooterView(footer, recyclerView)
        }
        occupiedHeight += getItemHeightWithMargins(footer)
        return occupiedHeight
    }

    override fun getItemOffsets(outRect: Rect, child: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(child)
        // With no adapter the count is -1, equal to NO_POSITION, so no offset is set.
        val itemCount = parent.adapter?.itemCount ?: -1
        if (itemCount != RecyclerView.NO_POSITION && position == itemCount - 1) {
            outRect.top = calculateFooterOffset(parent, child, itemCount)
        }
    }
}
