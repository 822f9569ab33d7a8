/*
 * Shows video attachments, registering a video delegate under view type 0 and a loading delegate
 * under view type 1 when the adapter is built.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapters

import com.vk.core.extensions.set
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachViewTypeDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.VideoAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.VideoAttachViewTypeDelegate
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class VideoAttachAdapter : DelegationAdapter() {

    private val videoDelegate = VideoAttachViewTypeDelegate()

    init {
        getDelegates().set(VIEW_TYPE_VIDEO_ITEM, videoDelegate as ViewTypeDelegate<ListItem>)
        getDelegates().set(VIEW_TYPE_LOADING_ITEM, LoadingAttachViewTypeDelegate() as ViewTypeDelegate<ListItem>)
    }

    /**
     * Replaces the video delegate's listener, and null clears it; the field holds the instance
     * registered in init, so it does not need to be registered again.
     */
    fun setCallback(callback: VideoAttachCallback?) {
        videoDelegate.callback = callback
    }

    companion object {
        private const val VIEW_TYPE_VIDEO_ITEM = 0
        private const val VIEW_TYPE_LOADING_ITEM = 1
    }
}
