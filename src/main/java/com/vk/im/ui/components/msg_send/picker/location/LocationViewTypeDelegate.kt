/*
 * Lets a delegating list adapter recognise LocationItem entries and create LocationVh rows for
 * them, passing on the shared callback and an optional placeholder icon.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

internal class LocationViewTypeDelegate(private val inflater: LayoutInflater,
                                        private val callback: LocationCallback,
                                        @DrawableRes private val placeholderRes: Int = 0)
    : ViewTypeDelegate<LocationItem>() {

    override fun isForItem(item: ListItem): Boolean {
        return item is LocationItem
    }

    override fun createViewHolder(parent: ViewGroup): LocationVh {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent only
        // supplies the layout params.
        val itemView = inflater.inflate(R.layout.vkim_msg_send_picker_location, parent, false)
        return LocationVh(itemView, callback, placeholderRes)
    }
}
