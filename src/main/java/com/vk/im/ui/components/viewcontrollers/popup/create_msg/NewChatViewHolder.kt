/*
 * Holder for the Item.NewChatItem row. create inflates its layout without attaching it to parent,
 * and all click handling comes from ItemViewHolder.
 */
package com.vk.im.ui.components.viewcontrollers.popup.create_msg

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.toLayoutInflater
import com.vk.im.ui.R
class NewChatViewHolder(view: View) : ItemViewHolder<Item.NewChatItem>(view) {
    companion object {
        fun create(parent: ViewGroup): NewChatViewHolder {
            return NewChatViewHolder(parent.context.toLayoutInflater().inflate(R.layout.vkim_popup_createmsg_newchat_item, parent, false))
        }
    }
}
