package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import com.vk.extensions.onClick
import com.vk.im.engine.models.SearchMode
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

/**
 * Holder for "Search in messages" of RecyclerView
 */
class VhSearchInMsgs private constructor(
    view: View,
    private val callback: VcCallback
) : ListItemViewHolder<SearchInMsgsItem>(view) {

    /**
     * The click handler switches the search to messages, and is reattached on each bind although
     * it captures no model data.
     */
    override fun bind(models: SearchInMsgsItem) {
        itemView.onClick {
            callback.onSearchModeChanged(SearchMode.MESSAGES)
        }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, callback: VcCallback): VhSearchInMsgs {
            return VhSearchInMsgs(inflater.inflate(R.layout.vkim_search_search_in_msgs_vh, parent, false), callback)
        }
    }
}
