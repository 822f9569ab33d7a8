/*
 * Binds a picker menu title row: the title text always shows, the search button shows only when
 * hasSearch is true, and clicking it calls onSearchRequested on the callback, if any.
 */
package com.vk.im.ui.components.msg_send.picker.menu

import android.view.View
import android.widget.TextView
import com.vk.extensions.hide
import com.vk.extensions.onClick
import com.vk.extensions.show
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

internal class MenuTitleVh(view: View, callback: MenuTitleCallback?) :
    ListItemViewHolder<MenuStateItems>(view) {

    var callback: MenuTitleCallback? = callback
        private set

    private val searchViewBtn = view.findViewById<View>(R.id.vkim_search_btn)
    private val titleView = view.findViewById<TextView>(R.id.vkim_title)

    init {
        // The listener is set once at construction, so rebinding adds no listeners; a null
        // callback makes clicks do nothing.
        searchViewBtn.onClick { callback?.onSearchRequested() }
    }

    override fun bind(items: MenuStateItems) {
        if (items.hasSearch) {
            searchViewBtn.show()
        } else {
            searchViewBtn.hide()
        }
        titleView.show()
        titleView.text = items.title
    }

}
