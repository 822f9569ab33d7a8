/*
 * Holder for the divider row. create inflates the divider layout without attaching it to parent,
 * leaving that to RecyclerView, and nothing is bound beyond the base class.
 */
package com.vk.im.ui.components.viewcontrollers.popup.create_msg

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.toLayoutInflater
import com.vk.im.ui.R
open class DividerViewHolder(view: View) : ItemViewHolder<Item.DividerItem>(view) {
    companion object {
        fun create(parent: ViewGroup): DividerViewHolder {
            return DividerViewHolder(parent.context.toLayoutInflater().inflate(R.layout.vkim_popup_createmsg_divider_item, parent, false))
        }
    }
}
