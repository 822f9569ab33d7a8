/*
 * Adapter delegate that claims RequestPermissionItem entries in a mixed list, inflates the
 * permission row without attaching it to the parent, and gives the shared callback to each holder
 * it builds.
 */
package com.vk.im.ui.components.contacts.vc.requestpermission

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class RequestPermissionViewTypeDelegate(
        private val inflater: LayoutInflater,
        private val callback: RequestPermissionCallback
) : ViewTypeDelegate<RequestPermissionItem>() {

    override fun createViewHolder(group: ViewGroup): RequestPermissionVh {
        val view = inflater.inflate(R.layout.vkim_contacts_request_permission_vh, group, false)
        return RequestPermissionVh(view, callback)
    }

    override fun isForItem(item: ListItem): Boolean {
        return item is RequestPermissionItem
    }
}
