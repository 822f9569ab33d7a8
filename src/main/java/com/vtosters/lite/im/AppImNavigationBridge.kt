package com.vtosters.lite.im

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.vk.bridges.LinksBridgeHolder
import com.vk.core.fragments.FragmentImpl
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.ui.bridges.ImNavigationBridge
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.utils.ImDialogsUtils
import com.vk.im.ui.fragments.ChatFragment
import com.vk.im.ui.fragments.ChatSettingsFragment
import com.vk.im.ui.fragments.DialogsFragment
import com.vk.im.ui.fragments.MsgViewFragment
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity

/**
 * The app's ways between the messaging screens: chats open as [ChatFragment] over MainActivity,
 * the messages list is the [DialogsFragment] tab; links go to the app's links bridge.
 */
class AppImNavigationBridge : ImNavigationBridge {

    override val isImEnabled: Boolean = true

    override val chatFragmentClass: Class<out FragmentImpl?>? = null

    override fun getImIntent(context: Context): Intent = Intent(context, MainActivity::class.java)

    override fun openChatById(context: Context, dialogId: Int) {
        openChat(context, dialogId)
    }

    override fun openDialog(context: Context, dialog: DialogExt) {
        openChat(context, dialog.getId(), dialog)
    }

    override fun openMsgSearch(context: Context, dialog: DialogExt, query: String?) {
        openDialog(context, dialog)
    }

    /** A nested (forwarded or replied) message opens on its own ([MsgViewFragment]). */
    override fun openNestedMsg(context: Context, nestedMsg: NestedMsg, dialog: DialogExt) {
        MsgViewFragment.open(context, dialog, nestedMsg.vkId, nestedMsg, false)
    }

    /** The dialog's pinned message opens on its own, with its actions (show, hide, unpin). */
    override fun openPinnedMsg(context: Context, pinnedMsg: PinnedMsg, dialog: DialogExt) {
        MsgViewFragment.open(context, dialog, pinnedMsg.vkId, pinnedMsg, true)
    }

    /** The messages list in its choosing mode: the picked dialog opens with [bundle]'s messages, in the list's place when [closeOnSelect]. */
    override fun selectDialog(launcher: ActivityLauncher, bundle: Bundle, closeOnSelect: Boolean) {
        val context = launcher.getContext() ?: return
        Navigator(DialogsFragment::class.java).also { it.args.putAll(bundle); it.args.putBoolean(NavigatorKeys.CLOSE_ON_SELECT, closeOnSelect) }.open(context)
    }

    override fun canOpenRef(context: Context, ref: String?): Boolean = false

    override fun openImSettings(context: Context) {}

    /** A chat's settings ([ChatSettingsFragment]); a dialog with a person or a community is its chat. */
    override fun openDialogInfo(context: Context, dialog: DialogExt) {
        if (ImDialogsUtils.getPeerTypeByDialogId(dialog.getId()) != PeerType.CHAT) return openDialog(context, dialog)
        Navigator(ChatSettingsFragment::class.java).also { it.args.putInt(NavigatorKeys.DIALOG_ID, dialog.getId()) }.open(context)
    }

    override fun openUrl(context: Context?, url: String) {
        context ?: return
        LinksBridgeHolder.get().openUrl(context, Uri.parse(url), true)
    }

    override fun openMessages(context: Context) {
        Navigator(DialogsFragment::class.java).open(context)
    }

    override fun isBusinessNotifyAvailable(context: Context): Boolean = false

    override fun openImMain(context: Context) {
        openMessages(context)
    }
}
