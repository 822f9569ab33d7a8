/*
 * Creates title row holders for the adapter: any item that is a MenuStateItems uses this delegate,
 * and each holder it inflates from the title section layout shares the one callback passed in.
 */
package com.vk.im.ui.components.msg_send.picker.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

internal class MenuTitleViewTypeDelegate(
    private val inflater: LayoutInflater,
    private val callback: MenuTitleCallback?
) :
    ViewTypeDelegate<MenuStateItems>() {

    override fun isForItem(item: ListItem): Boolean = item is MenuStateItems

    override fun createViewHolder(parent: ViewGroup): MenuTitleVh {
        val view = inflater.inflate(R.layout.vkim_msg_send_picker_title_section, parent, false)
        return MenuTitleVh(view, callback)
    }

}
