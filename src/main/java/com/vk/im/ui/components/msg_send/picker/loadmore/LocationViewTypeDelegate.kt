/*
 * Adapter delegate that claims every LoadMoreItem in a list. It inflates the picker's load-more
 * layout and wraps the view in a LoadMoreVh.
 */
package com.vk.im.ui.components.msg_send.picker.loadmore

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class LocationViewTypeDelegate(
        private val inflater: LayoutInflater
) : ViewTypeDelegate<LoadMoreItem>() {

    override fun isForItem(item: ListItem): Boolean {
        return item is LoadMoreItem
    }

    override fun createViewHolder(parent: ViewGroup): LoadMoreVh {
        // Inflates without attaching, because the list attaches the holder's view itself.
        val view = inflater.inflate(R.layout.vkim_msg_send_picker_load_more, parent, false)
        return LoadMoreVh(view)
    }
}
