/*
 * Adapter delegate that claims only NewUsersItemItem rows and builds NewUsersVh holders from the
 * vkim_contacts_new_users_vh layout, handing the same callback to every holder it creates.
 */
package com.vk.im.ui.components.contacts.vc.newusers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class NewUsersViewTypeDelegate(
        private val inflater: LayoutInflater,
        private val callback: NewUsersCallback
) : ViewTypeDelegate<NewUsersItemItem>() {
    override fun isForItem(item: ListItem): Boolean = item is NewUsersItemItem

    override fun createViewHolder(parent: ViewGroup): NewUsersVh {
        // attachToRoot is false, so the view gets the parent's layout params but is not added to
        // it here.
        return NewUsersVh(inflater.inflate(R.layout.vkim_contacts_new_users_vh, parent, false), callback)
    }
}
