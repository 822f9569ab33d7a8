/*
 * View holder for the new-users row. bind stores the item, sets plural-aware label and button text
 * from the profile count, and passes the profiles to a stacked avatar view. The two click
 * listeners are attached once in init and read whichever model was bound last, so a click forwards
 * that item's profiles to the callback.
 */
package com.vk.im.ui.components.contacts.vc.newusers


import com.vk.im.ui.R
import android.view.View
import android.widget.TextView
import com.vk.core.util.getQuantityString
import com.vk.core.extensions.setOnClick
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.avatars.StackAvatarView

class NewUsersVh(
        itemView: View,
        private val callback: NewUsersCallback
) : ListItemViewHolder<NewUsersItemItem>(itemView) {

    private val avatars: StackAvatarView = itemView.findViewById(R.id.vkim_avatars)
    private val label: TextView = itemView.findViewById(R.id.vkim_new_users_label)
    private val button: TextView = itemView.findViewById(R.id.vkim_content)
    private val closeButton: View = itemView.findViewById(R.id.vkim_close_btn)

    /**
     * lateinit: both listeners read this, so a click before the first bind would throw.
     */
    private lateinit var model: NewUsersItemItem

    init {
        button.setOnClick { callback.onNewUsersSelected(model.profiles) }
        // The close button reports onNewUsersAdded with the same profile list the main button
        // sends to onNewUsersSelected.
        closeButton.setOnClick { callback.onNewUsersAdded(model.profiles) }
    }

    override fun bind(item: NewUsersItemItem) {
        model = item

        label.text = itemView.context.getQuantityString(R.plurals.vkim_contacts_label, item.profiles.size)
        button.text = itemView.context.getQuantityString(R.plurals.vkim_contacts_show_new_users, item.profiles.size)

        // Each profile is mapped to a member for the stack, and the same profiles are wrapped in
        // ProfilesSimpleInfo for the avatar lookup.
        val members = item.profiles.map { it.toMember() }
        avatars.bind(members, ProfilesSimpleInfo(item.profiles))
    }
}
