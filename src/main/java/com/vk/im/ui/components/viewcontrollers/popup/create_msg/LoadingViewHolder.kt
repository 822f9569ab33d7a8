/*
 * Holder for the loading row. create inflates the loading layout without attaching it, and the
 * adapter returns it for Item.LoadingItem under view type 5 through an unchecked cast.
 */
package com.vk.im.ui.components.viewcontrollers.popup.create_msg

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.toLayoutInflater
import com.vk.im.ui.R
open class LoadingViewHolder(view: View) : ItemViewHolder<Item.DividerItem>(view) {
    companion object {
        fun create(parent: ViewGroup): LoadingViewHolder {
            return LoadingViewHolder(parent.context.toLayoutInflater().inflate(R.layout.vkim_popup_createmsg_loading_item, parent, false))
        }
    }
}
