/*
 * Shows document attachments: a document delegate built from the given Context and a loading
 * delegate are registered under view types 0 and 1, and setCallback hands a listener to the
 * document delegate.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapters

import android.content.Context
import com.vk.core.extensions.set
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachViewTypeDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachViewTypeDelegate
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class DocAttachAdapter(context: Context) : DelegationAdapter() {

    /**
     * Declared above init, which reads it, so the registered delegate is the same one that
     * setCallback later updates.
     */
    private val docDelegate = DocAttachViewTypeDelegate(context)

    init {
        getDelegates().set(VIEW_TYPE_DOC_ITEM, docDelegate as ViewTypeDelegate<ListItem>)
        getDelegates().set(VIEW_TYPE_LOADING_ITEM, LoadingAttachViewTypeDelegate() as ViewTypeDelegate<ListItem>)
    }

    fun setCallback(callback: DocAttachCallback?) {
        docDelegate.callback = callback
    }

    companion object {
        private const val VIEW_TYPE_DOC_ITEM = 0
        private const val VIEW_TYPE_LOADING_ITEM = 1
    }
}
