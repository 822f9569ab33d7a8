/*
 * Shows the screen for one invite link. onCreate reads the link, builds the component with a host
 * whose two callbacks both finish the fragment, registers the component so it follows this
 * fragment's lifecycle, and then creates it. onCreateView only asks the component for its view, so
 * it relies on onCreate having set component first.
 */
package com.vk.im.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.im.engine.ImEngineHolder
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.components.chat_invite.accept.ChatInviteComponent
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar

/** A chat's invite link ([ChatInviteComponent]; the link in the arguments under [LINK]): join the chat, or close. */
class ChatInviteFragment : ImFragment(), FragmentWithoutBottomMenuBar {

    lateinit var component: ChatInviteComponent
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives an empty link rather than null, and the component is still
        // built with it.
        val link = arguments?.getString(LINK) ?: ""
        component = ChatInviteComponent(ImEngineHolder.engine, requireContext(), link, object : ChatInviteComponent.Host {
            override fun openChat(dialogId: Int) {
                // The context is kept in a local before finish(), so the chat can still be opened
                // with it afterwards; when the fragment has no context, nothing happens.
                val context = context ?: return
                finish()
                ImUiModuleHolder.get().navigation.openChatById(context, dialogId)
            }

            override fun close() = finish()
        })
        registerComponent(component, this)
        component.create(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        component.createView(inflater, container ?: FrameLayout(inflater.context), null, savedInstanceState)

    companion object {
        const val LINK = "link"

        /** Whether [url] is a chat's invite link (vk.me/join/...). */
        @JvmStatic
        fun isInviteLink(url: String): Boolean = url.contains("vk.me/join/")
    }
}
