/*
 * Supplies the goods picker with fave entries of type PRODUCT, fetched page by page through
 * FaveGet and mapped into view models for the data sink.
 */
package com.vk.market.picker

import com.vk.api.fave.FaveGet
import com.vk.dto.common.Good
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveType
import com.vk.lists.PaginationHelper
import com.vk.market.common.GoodsDataProviders
import com.vk.market.common.GoodsDataSink
import io.reactivex.Observable

private class FaveGoodsDataProvider(dataSink: GoodsDataSink<FaveGoodViewModel>) : GoodsDataProviders<FaveResponseEntries, FaveGoodViewModel>(dataSink) {
    override fun loadNext(offset: Int, paginationInfo: PaginationHelper?): Observable<FaveResponseEntries> {
        // Falls back to 20 per page when no pagination helper is given.
        val count = paginationInfo?.pageSize ?: 20
        return FaveGet(offset, count, null, null, false, FaveType.PRODUCT, null).toUiObservable()
    }

    override fun hasMore(result: FaveResponseEntries, count: Int): Boolean {
        // A full page means more may follow: with count 20, 20 entries continue paging and 19 stop
        // it. Entries are counted before the Good filter in mapResponse.
        return result.items.size >= count
    }

    override fun mapResponse(result: FaveResponseEntries): List<FaveGoodViewModel> {
        // Entries whose content is not a Good are dropped, so the mapped list can be shorter than
        // the page.
        return result.items
                .map { it.content }
                .filterIsInstance<Good>()
                .map { it.toViewModel() }
    }
}
