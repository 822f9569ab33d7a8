/*
 * Lets the picker list create map rows: it claims LocationStateItem entries and builds a MapVh
 * from the map layout, giving every holder the same callback.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class MapViewTypeDelegate(
        private val inflater: LayoutInflater,
        private val callback: MapCallback
) : ViewTypeDelegate<LocationStateItem>() {

    override fun isForItem(item: ListItem): Boolean {
        // Every LocationStateItem is shown with the map holder.
        return item is LocationStateItem
    }

    override fun createViewHolder(parent: ViewGroup): MapVh {
        // Not attached to the parent here; the parent only supplies layout params.
        val view = inflater.inflate(R.layout.vkim_msg_send_picker_map, parent, false)
        return MapVh(view, callback)
    }

}
