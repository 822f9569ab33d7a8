package com.vk.market.attached

import com.vk.api.tags.TagsGetList
import com.vk.dto.common.data.VKList
import com.vk.dto.tags.Tag
import com.vk.lists.PaginationHelper
import com.vk.market.common.GoodsDataSink
import com.vk.market.common.GoodsDataProviders
import io.reactivex.Observable

internal class TaggedGoodsDataProvider(
    private val ownerId: Int,
    private val count: Int,
    private val query: String?,
    private val contentType: Tag.ContentType,
    dataSink: GoodsDataSink<TaggedGoodViewModel>
) : GoodsDataProviders<VKList<Tag>, TaggedGoodViewModel>(dataSink) {

    /**
     * Each page asks for the tags after [offset]; the helper is not passed on.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<Tag>> =
        TagsGetList(ownerId, count, query, contentType).param("offset", offset).toUiObservable()

    /**
     * Tags whose view model comes back null are dropped from the page.
     */
    override fun mapResponse(response: VKList<Tag>) =
        response.asSequence()
        .map { TaggedGoodsDataProviders.toGoodViewModel(it) }
        .filterNotNull()
        .toList()

    /**
     * More tags are left while a page comes back full.
     */
    override fun hasMore(response: VKList<Tag>, pageSize: Int) = response.size >= pageSize
}
