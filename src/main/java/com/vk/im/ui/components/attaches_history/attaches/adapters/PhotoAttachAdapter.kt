/*
 * Shows photo attachments; unlike the other adapters here, it takes its click listener once in the
 * constructor, passes it to the photo delegate, and has no setter to change it later.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapters

import com.vk.core.extensions.set
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachViewTypeDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.OnPhotoClickListener
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.PhotoAttachViewTypeDelegate
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class PhotoAttachAdapter(listener: OnPhotoClickListener) : DelegationAdapter() {

    private val photoDelegate = PhotoAttachViewTypeDelegate(
            listener)

    private val loadingDelegate = LoadingAttachViewTypeDelegate()

    init {
        // View type 0 is the photo delegate and 1 the loading delegate; both are fields declared
        // above, so they already exist when this block runs.
        getDelegates().set(VIEW_TYPE_PHOTO_ITEM, photoDelegate as ViewTypeDelegate<ListItem>)
        getDelegates().set(VIEW_TYPE_LOADING_ITEM, loadingDelegate as ViewTypeDelegate<ListItem>)
    }

    companion object {
        private const val VIEW_TYPE_PHOTO_ITEM = 0
        private const val VIEW_TYPE_LOADING_ITEM = 1
    }
}
