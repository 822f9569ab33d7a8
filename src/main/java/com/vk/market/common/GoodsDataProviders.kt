/*
 * Turns each loaded page into goods view models for the data sink. The helper's offset and hasMore
 * flag are updated first, then the items replace the sink's list on refresh or are added to its
 * end. Subclasses supply the loading, the hasMore test and the mapping.
 */
package com.vk.market.common

import android.annotation.SuppressLint
import com.vk.lists.PaginationHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer

abstract class GoodsDataProviders<Ti: Any?, To: GoodViewModel>(private val dataSink: GoodsDataSink<To>) : PaginationHelper.PageLoader<Ti> {

    override fun reload(paginationHelper: PaginationHelper, isRefresh: Boolean): Observable<Ti> {
        val offset: Int = 0
        return loadNext(offset, paginationHelper)
    }

    @SuppressLint("CheckResult")
    override fun onNewData(observable: Observable<Ti>?, isRefresh: Boolean, paginationHelper: PaginationHelper?) {
        // A null observable subscribes nothing. Errors are only logged by ErrorLogger.
        observable?.subscribe(Consumer {
            // Without a helper the response is dropped and the sink is left unchanged.
            val helper = paginationHelper ?: return@Consumer
            // The offset grows by one page per response: 0, 20, 40 with a page size of 20.
            helper.setOffset(helper.getOffset() + helper.getPageSize())
            // More pages are loaded while hasMore says so; the page size is passed as its second argument,
            // not the offset.
            helper.setHasMore(hasMore(it, helper.getPageSize()))

            val goodItems = mapResponse(it)
            if(isRefresh) {
                dataSink.replaceItems(goodItems)
            }
            else {
                dataSink.appendItems(goodItems)
            }
        }, ErrorLogger.instance)
    }

    protected abstract fun hasMore(response: Ti, offset: Int): Boolean

    protected abstract fun mapResponse(response: Ti): List<To>
}
