/*
 * Renders ContactItem rows. The delegate claims contact items and inflates their holder. The
 * holder binds the avatar, the name and the check mark, and sends taps to ContactCallback, whose
 * selection mode decides between picking the contact and opening it.
 */
package com.vk.im.ui.components.contacts.vc.contact

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate
import com.vk.im.ui.views.avatars.AvatarView

/** Rows of [ContactItem]: avatar, name, and the check mark of the selection mode. */
class ContactViewTypeDelegate(
    private val inflater: LayoutInflater,
    private val callback: ContactCallback
) : ViewTypeDelegate<ContactItem>() {

    override fun isForItem(item: ListItem): Boolean = item is ContactItem

    override fun createViewHolder(parent: ViewGroup): ContactVh =
        ContactVh(inflater.inflate(R.layout.vkim_contacts_contact_vh, parent, false), callback)
}

/** A tap picks the person in the selection mode, else opens him (the callback decides). */
class ContactVh(itemView: View, private val callback: ContactCallback) : ListItemViewHolder<ContactItem>(itemView) {
    private val avatar: AvatarView = itemView.findViewById(R.id.vkim_avatar)
    private val name: TextView = itemView.findViewById(R.id.vkim_name)
    private val check: View = itemView.findViewById(R.id.vkim_check)
    /**
     * Set by bind; the click listeners read it at tap time, so they always act on the contact
     * bound last.
     */
    private lateinit var item: ContactItem

    init {
        itemView.setOnClickListener {
            // The mode is asked on every tap, so entering or leaving the selection mode takes
            // effect without a rebind.
            if (callback.isSelectionMode()) callback.onContactSelected(item) else callback.onContactClick(item)
        }
        // A long press picks the contact in either mode, and returning true consumes the press so
        // no plain click follows it.
        itemView.setOnLongClickListener { callback.onContactSelected(item); true }
    }

    override fun bind(item: ContactItem) {
        this.item = item
        avatar.bind(item.profile)
        name.text = item.getName()
        // GONE rather than INVISIBLE, so an unpicked row leaves no space for the check mark.
        check.visibility = if (item.isSelected) View.VISIBLE else View.GONE
    }
}
