package com.vk.market.picker

import com.vk.api.fave.FaveGet
import com.vk.dto.attachments.SnippetAttachment
import com.vk.fave.entities.FaveResponseEntriesPage
import com.vk.fave.entities.FaveType
import com.vk.lists.PaginationHelper
import com.vk.market.common.GoodsDataProviders
import com.vk.market.common.GoodsDataProvidersConsumer
import io.reactivex.Observable

internal class FaveLinksDataProvider(
    providers: GoodsDataProvidersConsumer<FaveGoodViewModel>
) : GoodsDataProviders<FaveResponseEntriesPage, FaveGoodViewModel>(providers) {
    /**
     * Requests one page of saved links filtered to a single source, using 20 items when no
     * pagination helper supplies a page size.
     */
    override fun request(offset: Int, helper: PaginationHelper?): Observable<FaveResponseEntriesPage> {
        return FaveGet(
            offset,
            helper?.getPageSize() ?: 20,
            null,
            null,
            false,
            FaveType.LINK,
            "aliexpress"
        )
            .toObservable()
    }

    /**
     * Items whose content is not a snippet are dropped, so a page can yield fewer view models than
     * it had entries, or none.
     */
    override fun convertToViewModel(response: FaveResponseEntriesPage): List<FaveGoodViewModel> {
        return response
            .items
            .asSequence()
            .map { it.content }
            .mapNotNull { it as? SnippetAttachment }
            .map { it.toViewModel() }
            .toList()
    }

    override fun hasMore(response: FaveResponseEntriesPage, pageSize: Int): Boolean {
        return response.items.size < pageSize
    }
}
