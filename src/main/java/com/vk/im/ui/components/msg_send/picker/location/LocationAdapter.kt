/*
 * Sets up the location picker list's adapter by registering five view-type delegates, one for each
 * kind of row, and relies on its DiffUtil-based parent class when the item list is replaced. The
 * one ItemCallback is shared by the map, location and menu-title delegates.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.view.LayoutInflater
import com.vk.core.extensions.set
import com.vk.im.ui.components.msg_send.picker.noresults.NoResultsViewTypeDelegate
import com.vk.im.ui.components.msg_send.picker.menu.MenuTitleCallback
import com.vk.im.ui.components.msg_send.picker.menu.MenuTitleViewTypeDelegate
import com.vk.im.ui.views.adapter_delegate.DiffUtilDelegationAdapter

class LocationAdapter(
    inflater: LayoutInflater,
    callback: ItemCallback
) : DiffUtilDelegationAdapter() {

    interface ItemCallback :
        MapCallback,
        LocationCallback,
        MenuTitleCallback

    companion object {
    }

    init {
        getDelegates().set(0, MapViewTypeDelegate(inflater, callback))
        getDelegates().set(1, LocationViewTypeDelegate(inflater, callback))
        // The load-more delegate comes from the loadmore package and shares the name of the
        // location delegate above, so it is written fully qualified.
        getDelegates().set(2, com.vk.im.ui.components.msg_send.picker.loadmore.LocationViewTypeDelegate(inflater))
        getDelegates().set(3, NoResultsViewTypeDelegate(inflater))
        getDelegates().set(4, MenuTitleViewTypeDelegate(inflater, callback))
    }

}
