/*
 * Hosts a chat's settings. onCreate builds the component with the chat id and wires three openers,
 * each of which pushes another screen for the same chat id through a Navigator; then it registers
 * and creates the component. The openers are assigned before create, so they are in place by the
 * time the component starts. onSaveInstanceState passes the bundle on, so the component keeps its
 * state when the fragment is recreated.
 */
package com.vk.im.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.im.engine.ImEngineHolder
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.components.chat_settings.ChatSettingsComponent
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar

/** The screen of a chat's settings ([ChatSettingsComponent]) for the chat of [NavigatorKeys.DIALOG_ID]. */
class ChatSettingsFragment : ImFragment(), FragmentWithoutBottomMenuBar {

    lateinit var component: ChatSettingsComponent
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id becomes 0 and is passed on as is.
        val dialogId = arguments?.getInt(NavigatorKeys.DIALOG_ID) ?: 0
        component = ChatSettingsComponent(ImEngineHolder.engine, ImUiModuleHolder.get().navigation, requireContext(), dialogId)
        // The "attachments" row: the chat's attachment history.
        component.attachesOpener = { dialog ->
            Navigator(HistoryAttachesFragment::class.java).also { it.args.putInt(NavigatorKeys.DIALOG_ID, dialog.getId()) }.open(requireContext())
        }
        // The "invite link" row: the chat's invite link.
        component.inviteLinkOpener = { dialog ->
            Navigator(ChatMakeLinkFragment::class.java).also { it.args.putInt(NavigatorKeys.DIALOG_ID, dialog.getId()) }.open(requireContext())
        }
        // "Add members": the user's friends, to pick the people the chat gains.
        component.membersPicker = { dialog ->
            Navigator(ContactsFragment::class.java).also { it.args.putInt(NavigatorKeys.DIALOG_ID, dialog.getId()) }.open(requireContext())
        }
        registerComponent(component, this)
        component.create(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        component.createView(inflater, container ?: FrameLayout(inflater.context), null, savedInstanceState)

    /**
     * super runs first, then the component adds its own entries to the same bundle that onCreate
     * later gets back as savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        component.saveState(outState)
    }
}
