/*
 * Computes grid span sizes for the cart list. The adapter's last position always takes 2 spans.
 * Every other position takes whatever spanCounter returns for the recycler's current measured
 * width.
 */
package com.vk.market.orders

import androidx.recyclerview.widget.GridLayoutManager
import com.vk.lists.AbstractPaginatedView

class CartSpanSizeLookup(
    private val recycler: MarketCartRecycler,
    private val spanCounter: AbstractPaginatedView.SpanCountProvider,
    private val fragment: MarketCartFragment
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        val adapter = fragment.adapter
        return if (position == adapter.size() - 1) {
            2
        } else {
            val recyclerView = recycler.recyclerView
            val width = recyclerView.measuredWidth
            spanCounter.getSpanCount(width)
        }
    }
}
