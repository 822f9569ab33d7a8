/*
 * Binds a recycler of tagged goods to a paged source of tags. The companion's create builds the
 * adapter first, because the controller and the data sink both need that same adapter. The sink
 * wraps the adapter, so loaded pages reach the list through it.
 */
package com.vk.market.attached

import android.view.View
import com.vk.dto.common.data.VKList
import com.vk.dto.tags.Tag
import com.vk.market.common.AdapterDataConsumer
import com.vk.market.common.GoodsAdapter
import com.vk.market.common.GoodsDataProviders
import com.vk.market.common.RecyclerController

class TaggedGoodsViewController(
    view: View,
    adapter: GoodsAdapter<TaggedGoodViewModel, TaggedGoodsViewHolder>,
    providers: GoodsDataProviders<VKList<Tag>, TaggedGoodViewModel>
) : RecyclerController<VKList<Tag>, TaggedGoodViewModel, TaggedGoodsViewHolder>(view, adapter, providers) {

    companion object {

        /**
         * A clicked entity's source is cast back to Tag before onPick gets it. Any source that is
         * not a Tag makes the cast throw ClassCastException.
         */
        fun create(
            view: View,
            ownerId: Int,
            count: Int,
            query: String?,
            contentType: Tag.ContentType,
            onPick: (Tag) -> Unit
        ) = GoodsAdapter(TaggedGoodsViewHolderFactory()) { entity ->
            onPick(entity.source as Tag)
        }.let { adapter ->
            TaggedGoodsViewController(
                view,
                adapter,
                TaggedGoodsDataProviders.INSTANCE.create(
                    ownerId,
                    count,
                    query,
                    contentType,
                    AdapterDataConsumer(adapter)
                )
            )
        }
    }
}
