/*
 * Holder for the Item.NewMsgItem row, built by create from its own layout. It binds no data of its
 * own and only reacts through inherited click forwarding.
 */
package com.vk.im.ui.components.viewcontrollers.popup.create_msg

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.toLayoutInflater
import com.vk.im.ui.R
class NewMsgViewHolder(view: View) : ItemViewHolder<Item.NewMsgItem>(view) {
    companion object {
        fun create(parent: ViewGroup): NewMsgViewHolder {
            return NewMsgViewHolder(parent.context.toLayoutInflater().inflate(R.layout.vkim_popup_createmsg_newmsg_item, parent, false))
        }
    }
}
