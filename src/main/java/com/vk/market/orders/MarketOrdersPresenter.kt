/*
 * Loads market orders for a PaginationHelper in pages of 10 through MarketGetOrders. When a page
 * arrives, it updates the helper's has-more flag and total count and hands the orders to the view.
 */
package com.vk.market.orders

import base.mvp.contract.BaseScreenContract
import com.vk.api.market.MarketGetOrders
import com.vk.dto.common.OrderExtended
import com.vk.dto.common.data.VKList
import com.vk.lists.PaginationHelper
import io.reactivex.Observable

class MarketOrdersPresenter(
    private val view: MarketOrdersContract
) : BaseScreenContract, PaginationHelper.PageLoader<VKList<OrderExtended>> {

    private fun loadOrders(offset: Int): Observable<VKList<OrderExtended>> {
        // Requests 10 orders per call starting at offset; reload restarts at 0.
        return MarketGetOrders(0, offset, 10).toUiObservable()
    }

    override fun loadNext(page: Int, helper: PaginationHelper?): Observable<VKList<OrderExtended>> {
        // The page argument is used directly as the request offset.
        return loadOrders(page)
    }

    override fun reload(helper: PaginationHelper?, type: Boolean): Observable<VKList<OrderExtended>> {
        return loadOrders(0)
    }

    override fun onNewData(
        result: Observable<VKList<OrderExtended>>?,
        clean: Boolean,
        helper: PaginationHelper?
    ) {
        val disposable = result?.subscribe({ orders ->
            val end = helper?.getOffset() ?: 0 >= orders.total - orders.size
            helper?.setHasMore(!end)
            helper?.setTotalCount(orders.total)
            view.showOrders(orders, clean)
        }, {
            view.onError()
        })
        view.onDisposableAdded(disposable)
    }

    companion object
}
