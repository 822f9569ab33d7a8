/*
 * Hosts the screen that shows a chat's invite link. onCreate reads the chat id, then builds,
 * registers and creates the component. onCreateView only takes the component's view, so it needs
 * onCreate to have set component first.
 */
package com.vk.im.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.im.engine.ImEngineHolder
import com.vk.im.ui.components.chat_invite.make_link.ChatMakeLinkComponent
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar

/** The invite link of the chat of [NavigatorKeys.DIALOG_ID] ([ChatMakeLinkComponent]), opened from the chat's settings. */
class ChatMakeLinkFragment : ImFragment(), FragmentWithoutBottomMenuBar {

    lateinit var component: ChatMakeLinkComponent
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the argument the id is 0, and that 0 still goes to the component unchanged.
        val dialogId = arguments?.getInt(NavigatorKeys.DIALOG_ID) ?: 0
        component = ChatMakeLinkComponent(ImEngineHolder.engine, requireContext(), dialogId)
        registerComponent(component, this)
        component.create(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        component.createView(inflater, container ?: FrameLayout(inflater.context), null, savedInstanceState)
}
