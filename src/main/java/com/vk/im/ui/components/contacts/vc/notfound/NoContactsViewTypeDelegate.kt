/*
 * Adapter delegate that matches only NotFoundItem rows and creates holders from the
 * vkim_contacts_not_found layout, without passing any callback.
 */
package com.vk.im.ui.components.contacts.vc.notfound

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.components.contacts.vc.e.NoContactsVh
import com.vk.im.ui.components.contacts.vc.e.NotFoundItem
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class NoContactsViewTypeDelegate(
        private val inflater: LayoutInflater
) : ViewTypeDelegate<NotFoundItem>() {

    override fun isForItem(item: ListItem): Boolean = item is NotFoundItem

    override fun createViewHolder(parent: ViewGroup): NoContactsVh {
        val itemView = inflater.inflate(R.layout.vkim_contacts_not_found, parent, false)
        // This NoContactsVh is the one imported from the vc.e package, not the nocontacts one, and
        // it takes only the inflated view.
        return NoContactsVh(itemView)
    }
}
