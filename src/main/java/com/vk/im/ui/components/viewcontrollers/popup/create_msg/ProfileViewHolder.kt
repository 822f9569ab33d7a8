/*
 * Holder for a profile row. bind shows the profile's avatar and formatted display name, and the
 * name also serves as the row's content description.
 */
package com.vk.im.ui.components.viewcontrollers.popup.create_msg

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.toLayoutInflater
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.avatars.AvatarView

class ProfileViewHolder(view: View) : ItemViewHolder<Item.ProfileItem>(view) {
    private val avatarView = itemView.findViewById<AvatarView>(R.id.avatar)
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val formatter = DisplayNameFormatter()
    /**
     * One builder is reused across rebinds of this holder, so bind must clear it first or names
     * would accumulate.
     */
    private val nameBuilder = StringBuilder()

    override fun bind(item: Item.ProfileItem, listener: ((Item.ProfileItem) -> Unit)?) {
        // super.bind runs first so that a click resolves to this new item and listener.
        super.bind(item, listener)
        avatarView.bind(item.profile)

        nameBuilder.clear()
        formatter.appendProfile(item.profile, nameBuilder)
        nameView.text = nameBuilder
        itemView.contentDescription = nameBuilder
    }

    companion object {
        fun create(parent: ViewGroup): ProfileViewHolder {
            return ProfileViewHolder(parent.context.toLayoutInflater().inflate(R.layout.vkim_popup_createmsg_profile_item, parent, false))
        }
    }
}
