/*
 * Shows link attachments, registering a link delegate as view type 0 and a loading delegate as
 * view type 1; these view-type numbers are private to this adapter.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapters

import com.vk.core.extensions.set
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LinkAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LinkAttachViewTypeDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachViewTypeDelegate
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class LinkAttachAdapter : DelegationAdapter() {

    private val linkDelegate = LinkAttachViewTypeDelegate()

    init {
        getDelegates().set(VIEW_TYPE_LINK_ITEM, linkDelegate as ViewTypeDelegate<ListItem>)
        getDelegates().set(VIEW_TYPE_LOADING_ITEM, LoadingAttachViewTypeDelegate() as ViewTypeDelegate<ListItem>)
    }

    /**
     * Passing null clears the listener; the field holds the instance registered in init, so the
     * value reaches the delegate used for view type 0.
     */
    fun setCallback(callback: LinkAttachCallback?) {
        linkDelegate.callback = callback
    }

    companion object {
        private const val VIEW_TYPE_LINK_ITEM = 0
        private const val VIEW_TYPE_LOADING_ITEM = 1
    }
}
