/*
 * Reads the chat id in onCreate and builds the tabs component with a callback, the messaging
 * bridge, the engine and an image viewer, then registers and creates it. onCreateView only returns
 * the component's view, so it needs onCreate to have run first.
 */
package com.vk.im.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.bridges.ImageViewer
import com.vk.im.engine.ImEngineHolder
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.attaches_history.tabs.TabsHistoryAttachesComponent
import com.vk.im.ui.components.attaches_history.tabs.VcCallback
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar

/**
 * The attachment history of the chat of [NavigatorKeys.DIALOG_ID] ([TabsHistoryAttachesComponent]:
 * photos, videos, audios, documents and links in tabs), opened from the chat's settings. The
 * toolbar's back closes it.
 */
class HistoryAttachesFragment : ImFragment(), FragmentWithoutBottomMenuBar {

    lateinit var component: TabsHistoryAttachesComponent
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id becomes 0 and is passed on as is.
        val dialogId = arguments?.getInt(NavigatorKeys.DIALOG_ID) ?: 0
        val close = object : VcCallback {
            // Whenever the component calls onTabsUpdated, the fragment finishes.
            override fun onTabsUpdated() = finish()
        }
        // The app has no photo viewer of its own: the photos open through the messaging bridge.
        val viewer = object : ImageViewer {}
        component = TabsHistoryAttachesComponent(requireContext(), close, ImBridge.instance(), ImEngineHolder.engine, viewer, dialogId)
        registerComponent(component, this)
        component.create(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        component.createView(inflater, container ?: FrameLayout(inflater.context), null, savedInstanceState)
}
