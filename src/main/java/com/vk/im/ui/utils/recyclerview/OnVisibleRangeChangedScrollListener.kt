/*
 * Remembers the last reported first, last and total, and calls onVisibleRangeChanged only when one
 * of them differs from what is found after a scroll.
 */
package com.vk.im.ui.utils.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells when the range of visible items of a list (with a LinearLayoutManager) or its item count
 * changes: on each scroll, and after each layout (which the list reports as a scroll by 0).
 */
abstract class OnVisibleRangeChangedScrollListener : RecyclerView.OnScrollListener() {

    private var first = RecyclerView.NO_POSITION
    private var last = RecyclerView.NO_POSITION
    /**
     * -1 differs from any item count, so the first call that finds visible items always reports.
     */
    private var total = -1

    abstract fun onVisibleRangeChanged(firstVisible: Int, lastVisible: Int, total: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val f = lm.findFirstVisibleItemPosition()
        val l = lm.findLastVisibleItemPosition()
        val t = lm.itemCount
        // A NO_POSITION first means nothing is laid out; the stored values then stay as they were
        // and nothing is reported.
        if (f == RecyclerView.NO_POSITION || (f == first && l == last && t == total)) return
        first = f
        last = l
        total = t
        onVisibleRangeChanged(f, l, t)
    }
}
