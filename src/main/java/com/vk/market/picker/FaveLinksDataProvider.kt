/*
 * Pages through saved link bookmarks from the fave API and turns them into picker view models.
 * loadNext fetches one page, mapResponse keeps only the snippet attachments and converts them, and
 * hasMore uses the page size to decide whether to request another page.
 */
package com.vk.market.picker

import com.vk.api.fave.FaveGet
import com.vk.dto.attachments.SnippetAttachment
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveType
import com.vk.lists.PaginationHelper
import com.vk.market.common.GoodsDataProviders
import com.vk.market.common.GoodsDataSink
import io.reactivex.Observable

internal class FaveLinksDataProvider(
    dataSink: GoodsDataSink<FaveGoodViewModel>
) : GoodsDataProviders<FaveResponseEntries, FaveGoodViewModel>(dataSink) {
    /**
     * Requests the LINK fave type and passes the fixed "aliexpress" string as the last argument.
     * When no pagination helper is given, the page size falls back to 20.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper?): Observable<FaveResponseEntries> {
        return FaveGet(
            offset,
            helper?.getPageSize() ?: 20,
            null,
            null,
            false,
            FaveType.LINK,
            "aliexpress"
        )
            .toUiObservable()
    }

    /**
     * Items whose content is not a SnippetAttachment are dropped, so a page can yield fewer view
     * models than it had entries.
     */
    override fun mapResponse(response: FaveResponseEntries): List<FaveGoodViewModel> {
        return response
            .items
            .asSequence()
            .map { it.content }
            .mapNotNull { it as? SnippetAttachment }
            .map { it.toViewModel() }
            .toList()
    }

    /**
     * Counts raw items, not mapped ones, so a full page of non-snippet entries still reports more
     * to load. A short page, such as 12 items for a page size of 20, ends paging.
     */
    override fun hasMore(response: FaveResponseEntries, pageSize: Int): Boolean {
        return response.items.size >= pageSize
    }
}
