/*
 * Loads the goods of one order for a PaginationHelper. loadNext and reload build a
 * MarketGetOrderItems request. onNewData subscribes to it, updates the helper's paging state and
 * passes the page to the view.
 */
package com.vk.market.orders

import base.mvp.contract.BaseScreenContract
import com.vk.api.market.MarketGetOrderItems
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import com.vk.lists.PaginationHelper
import com.vk.log.L
import io.reactivex.Observable

class MarketOrderPresenter(
    private val view: MarketOrderContract,
    private val ownerId: Int,
    private val orderId: Int
) : BaseScreenContract, PaginationHelper.PageLoader<VKList<Good>> {

    private fun loadItems(offset: Int, helper: PaginationHelper?): Observable<VKList<Good>> {
        // Requests as many items from this offset as the helper moves its offset by (30 without
        // one). loadPage passes its page argument straight through as that offset.
        return MarketGetOrderItems(ownerId, orderId, offset, helper?.getPageSize() ?: 30).toUiObservable()
    }

    override fun loadNext(page: Int, helper: PaginationHelper?): Observable<VKList<Good>> {
        return loadItems(page, helper)
    }

    override fun reload(helper: PaginationHelper?, type: Boolean): Observable<VKList<Good>> {
        // Reload always starts from offset 0, whatever the type flag says.
        return loadItems(0, helper)
    }

    override fun onNewData(
        result: Observable<VKList<Good>>?,
        clean: Boolean,
        helper: PaginationHelper?
    ) {
        val disposable = result?.subscribe({ items ->
            val end = helper?.getOffset() ?: 0 >= items.total - items.size
            helper?.setHasMore(!end)
            helper?.setTotalCount(items.total)
            view.showGoods(items, clean, end)
        }, { error ->
            L.error(error)
            view.onError()
        })
        // Passes the subscription, or null when there was no observable, so the view can dispose
        // it.
        view.onDisposableAdded(disposable)
    }

    companion object
}
