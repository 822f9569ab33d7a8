/*
 * Adapter delegate for NoContactsItem rows: it inflates vkim_contacts_no_results without attaching
 * it to the parent and wraps the view in a NoContactsVh that shares this delegate's callback.
 */
package com.vk.im.ui.components.contacts.vc.nocontacts

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class NoContactsViewTypeDelegate(
        private val inflater: LayoutInflater,
        private val callback: NoContactsCallback
) : ViewTypeDelegate<NoContactsItem>() {

    override fun isForItem(item: ListItem): Boolean = item is NoContactsItem

    override fun createViewHolder(parent: ViewGroup): NoContactsVh {
        val itemView = inflater.inflate(R.layout.vkim_contacts_no_results, parent, false)
        return NoContactsVh(itemView, callback)
    }
}
