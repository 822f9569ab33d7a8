package com.vk.market.picker

import com.vk.api.fave.FaveGet
import com.vk.dto.common.Good
import com.vk.fave.entities.FaveResponse
import com.vk.fave.entities.FaveType
import com.vk.lists.PaginationHelper
import com.vk.market.common.GoodsDataProviders
import com.vk.market.common.GoodsDataProvidersCallback
import io.reactivex.Observable

private class FaveGoodsDataProvider(providers: GoodsDataProvidersCallback<FaveGoodViewModel>) : GoodsDataProviders<FaveResponse, FaveGoodViewModel>(providers) {
    override fun requestPage(offset: Int, paginationInfo: PaginationHelper?): Observable<FaveResponse> {
        // When there is no pagination info, pages of 20 items are requested.
        val count = paginationInfo?.pageSize ?: 20
        return FaveGet(offset, count, null, null, false, FaveType.PRODUCT, null).toObservable()
    }

    override fun isEndReached(result: FaveResponse, count: Int): Boolean {
        // A page shorter than the requested count is taken as the last one; a full final page
        // costs one more empty request.
        return result.items.size < count
    }

    override fun toViewModels(result: FaveResponse): List<FaveGoodViewModel> {
        // Favorites that are not goods are dropped, so a page may yield fewer models than items.
        return result.items
                .map { it.content }
                .filterIsInstance<Good>()
                .map(::toViewModel)
    }
}
