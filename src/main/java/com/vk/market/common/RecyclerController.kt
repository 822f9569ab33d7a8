/*
 * Runs one goods list screen. It finds the paginated recycler in the root view and sets it up as a
 * two-column grid with the given adapter and span lookup. It then binds an offset-based pagination
 * helper that drives the loader. Callers add the root view to a parent and remove it, call refresh
 * to reload from the first page, and call destroy when done.
 */
package com.vk.market.common

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.findView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.buildAndBindPaginationHelper
import com.vk.lists.RecyclerPaginatedView

abstract class RecyclerController<Ti: Any?, To: GoodViewModel, VH: RecyclerView.ViewHolder?> internal constructor(
        private val rootView: View,
        adapter: BaseGoodsAdapter<To, VH>,
        loader: GoodsDataProviders<Ti, To>,
        spanSizeLookup: GridLayoutManager.SpanSizeLookup = RecyclerController.SingleSpanLookup()) {

    protected val recyclerView: RecyclerPaginatedView = rootView.findView(R.id.recycler_view)
    private val paginationHelper: PaginationHelper

    init {
        val configurator: AbstractPaginatedView.Configurator = recyclerView.configureLayout(AbstractPaginatedView.LayoutType.GRID)
        configurator.setSpanCount(2)
        configurator.setSpanSizeLookup(spanSizeLookup)
        configurator.setOrientation(1)
        configurator.build()
        recyclerView.setSwipeRefreshEnabled(false)
        recyclerView.setAdapter(adapter)

        // Pages hold 20 items. This is the step GoodsDataProviders adds to the offset after each
        // response.
        val paginationHelperBuilder: PaginationHelper.Builder = PaginationHelper.createWithOffset(loader)
        paginationHelperBuilder.setPageSize(20)
        paginationHelperBuilder.setPreloadCount(10)
        paginationHelper = paginationHelperBuilder.buildAndBindPaginationHelper(recyclerView)
    }

    fun attachView(parent: ViewGroup) {
        parent.addView(rootView)
    }

    fun isRootView(view: View): Boolean {
        return view == rootView
    }

    fun refresh() {
        paginationHelper.reload()
    }

    /** Stops the list's loading: no page is asked for or shown after it. */
    fun destroy() {
        paginationHelper.unbind()
    }

    fun detachView(parent: ViewGroup) {
        parent.removeView(rootView)
    }

    /**
     * Each item takes one of the two columns, so by default the grid shows two items per row.
     */
    private class SingleSpanLookup: GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }
}
