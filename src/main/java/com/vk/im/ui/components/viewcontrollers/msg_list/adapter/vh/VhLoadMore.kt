/*
 * A placeholder row for loading more items. The factory inflates the load-more layout, and bind
 * changes nothing, so the row looks the same whatever arguments it gets.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs

class VhLoadMore(view: View) : VhBase(view) {

    /**
     * The row has no per-entry data, so there is nothing to update.
     */
    override fun bind(args: VhBindArgs) {
        // Do nothing
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, root: ViewGroup): VhLoadMore {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_load_more, root, false)
            return VhLoadMore(view)
        }
    }
}
