/*
 * Shows audio attachments in a delegation adapter: an audio delegate and a loading delegate are
 * registered under view types 0 and 1, and setCallback can hand the audio delegate a listener
 * after construction.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapters

import com.vk.core.extensions.set
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.AudioAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.AudioAttachViewTypeDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachViewTypeDelegate
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class AudioAttachAdapter : DelegationAdapter() {

    /**
     * Kept as a field so setCallback reaches the instance registered in init; it must stay above
     * init, since initializers run in source order and the block reads it.
     */
    private val audioDelegate = AudioAttachViewTypeDelegate()

    init {
        getDelegates().set(VIEW_TYPE_AUDIO_ITEM, audioDelegate as ViewTypeDelegate<ListItem>)
        getDelegates().set(VIEW_TYPE_LOADING_ITEM, LoadingAttachViewTypeDelegate() as ViewTypeDelegate<ListItem>)
    }

    fun setCallback(callback: AudioAttachCallback?) {
        audioDelegate.callback = callback
    }

    companion object {
        private const val VIEW_TYPE_AUDIO_ITEM = 0
        private const val VIEW_TYPE_LOADING_ITEM = 1
    }
}
