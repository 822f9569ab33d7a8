/*
 * Ties a fave-goods recycler adapter to its data provider and a tabs presenter through
 * RecyclerController. The create factory builds the adapter first, so one instance backs both the
 * provider's data consumer and the presenter. Each picked row reports its source object, not the
 * view model, to the listener.
 */
package com.vk.market.picker

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.fave.entities.FaveResponseEntries
import com.vk.market.common.AdapterDataConsumer
import com.vk.market.common.GoodsDataProviders
import com.vk.market.common.RecyclerController

private class GoodsTabController(
    view: View,
    adapter: FaveGoodsPickerAdapter,
    providers: GoodsDataProviders<FaveResponseEntries, FaveGoodViewModel>
) : RecyclerController<FaveResponseEntries, FaveGoodViewModel, RecyclerView.ViewHolder>(
    view,
    adapter,
    providers,
    GoodsPickerTabsPresenter(adapter)
) {
    companion object {
        fun create(view: View, pickListener: (item: Any?) -> Unit): GoodsTabController {
            val adapter = FaveGoodsPickerAdapter({ pickListener.invoke(it.source) })
            return GoodsTabController(
                view = view,
                adapter = adapter,
                providers = PickerGoodsDataProviders.instance.createFaveProvider(AdapterDataConsumer(adapter))
            )
        }
    }
}
