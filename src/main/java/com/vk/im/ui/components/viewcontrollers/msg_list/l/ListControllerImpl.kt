/*
 * Links the sticky date label to the message RecyclerView. Given the label's bounds, it finds the
 * adapter position of the first child under them, or the first date item under them. It also reads
 * a date for a position from the adapter and reports an item's decorated rect. Both scans walk
 * attached children in order, skipping those wholly above the bounds and stopping at the first
 * wholly below. Both return NO_POSITION while the RecyclerView is computing layout.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.l

import android.graphics.Rect
import android.view.View
import androidx.annotation.UiThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.k.StickyDateListController
import com.vk.metrics.eventtracking.VkTracker

@UiThread
class ListControllerImpl(
    private val recyclerView: RecyclerView,
    private val layoutManager: LinearLayoutManager,
    private val adapter: MsgListAdapter
) : StickyDateListController {

    override fun findStickyPosition(bounds: Rect): Int {
        if (recyclerView.isComputingLayout) {
            return RecyclerView.NO_POSITION
        }
        // Children above the bounds are skipped; the first child below them ends the search.
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val childView = recyclerView.getChildAt(i)
            if (isAboveRect(childView, bounds)) {
                continue
            }
            if (isBelowRect(childView, bounds)) {
                break
            }
            // The first child that overlaps vertically wins, and touching edges count as overlap:
            // a child whose decorated bottom is 100 is not above bounds whose top is 100.
            return recyclerView.getChildAdapterPosition(childView)
        }
        return RecyclerView.NO_POSITION
    }

    override fun getDateAt(position: Int): Long? {
        // A null result is not hidden from the caller. It is logged to the tracker with the layout
        // flag, item count, requested position and first and last visible positions, then returned
        // as null.
        val date = adapter.getEntryIdAt(position)
        if (date == null) {
            VkTracker.logException(
                IllegalStateException(
                    StringBuilder()
                        .append("Date is null. ")
                        .append("isComputingLayout=")
                        .append(recyclerView.isComputingLayout)
                        .append(", ")
                        .append("adapterItemCount=")
                        .append(adapter.itemCount)
                        .append(", ")
                        .append("requestedPos=")
                        .append(position)
                        .append(',')
                        .append("fvp=")
                        .append(layoutManager.findFirstVisibleItemPosition())
                        .append(',')
                        .append("lvp=")
                        .append(layoutManager.findLastVisibleItemPosition())
                        .toString()
                )
            )
        }
        return date
    }

    override fun setItemPinned(position: Int, pinned: Boolean) {
        adapter.setDateExpanded(position, pinned)
    }

    /**
     * Returns false and leaves outRect untouched when the position has no laid-out view; otherwise
     * fills it with decorated bounds.
     */
    override fun getItemRect(position: Int, outRect: Rect): Boolean {
        val view = layoutManager.findViewByPosition(position)
        if (view == null) {
            return false
        }
        getDecoratedBounds(view, outRect)
        return true
    }

    /**
     * Unlike findStickyPosition, overlapping children that fail isDateItem are passed over. The
     * result is the topmost date item within the bounds' vertical span, or NO_POSITION.
     */
    override fun findNextDatePosition(bounds: Rect): Int {
        if (recyclerView.isComputingLayout) {
            return RecyclerView.NO_POSITION
        }
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val childView = recyclerView.getChildAt(i)
            if (isAboveRect(childView, bounds)) {
                continue
            }
            if (isBelowRect(
                    childView,
                    bounds
                )
            ) {
                break
            }
            val position = recyclerView.getChildAdapterPosition(childView)
            if (isDateItem(position)) {
                return position
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Decorated edges include item decoration insets, the same edges the above and below checks
     * compare against.
     */
    private fun getDecoratedBounds(
        child: View,
        outBounds: Rect
    ) {
        outBounds.set(
            layoutManager.getDecoratedLeft(child),
            layoutManager.getDecoratedTop(child),
            layoutManager.getDecoratedRight(child),
            layoutManager.getDecoratedBottom(child)
        )
    }

    private fun isDateItem(position: Int): Boolean {
        val item = adapter.getItem(position)
        // A position for which the adapter returns no item counts as not a date item.
        return item?.isSecondViewType ?: false
    }

    /**
     * Only vertical edges are compared; the horizontal extent of the bounds plays no part in
     * either check.
     */
    private fun isAboveRect(
        child: View,
        bounds: Rect
    ): Boolean {
        val bottom = layoutManager.getDecoratedBottom(child)
        return bottom < bounds.top
    }

    private fun isBelowRect(
        view: View,
        rect: Rect
    ): Boolean {
        val decoratedTop = layoutManager.getDecoratedTop(view)
        // Strict comparison: a child whose decorated top equals rect.bottom still counts as
        // overlapping.
        return decoratedTop > rect.bottom
    }
}
