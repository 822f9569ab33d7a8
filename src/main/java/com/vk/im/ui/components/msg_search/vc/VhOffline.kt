/*
 * View holder for the mode-switch row. Tapping the row calls onQueryChanged with the item's query
 * and search mode. VcModelConverter creates this item with SearchMode.MESSAGES when the message
 * results come from the cache.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.extensions.onClick
import com.vk.im.engine.models.SearchMode
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

@Suppress("FunctionName")
internal class VhOffline private constructor(
        view: View,
        private val callback: VcCallback
) : ListItemViewHolder<SwitchSearchModeItem>(view) {

    companion object Factory {

        fun create(
                inflater: LayoutInflater,
                parent: ViewGroup,
                callback: VcCallback): VhOffline = VhOffline(
                inflater.inflate(R.layout.vkim_offline_list_item_for_msgs, parent, false), callback)

    }

    /**
     * The listener captures this item's query and mode, and each bind replaces it so that a
     * recycled holder reports its current item.
     */
    private fun bindQuery(query: String, searchMode: SearchMode, callback: VcCallback?) {
        itemView.onClick {
            callback?.onQueryChanged(query, searchMode)
        }
    }

    override fun bind(models: SwitchSearchModeItem) {
        bindQuery(models.query, models.searchMode, callback)
    }
}
