/*
 * Immutable snapshot of the chat settings screen: the dialog with its profiles, a current member,
 * the members list, load and error flags, and flags derived from the dialog's chat settings.
 */
package com.vk.im.ui.components.chat_settings

import androidx.annotation.UiThread

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMembersList

@UiThread
data class ChatSettingsState(
    val dialogExt: DialogExt,
    val currentMember: Member,
    val isCasperEnabled: Boolean,
    val isInitLoad: Boolean = false,
    val isObserving: Boolean = false,
    val isInitSuccess: Boolean = false,
    val isInitError: Boolean = false,
    val isUpdateLoad: Boolean = false,
    val membersList: DialogMembersList = DialogMembersList(),
    val error: Throwable = Throwable()
) {

    val isCasperActive: Boolean
        get() {
            // Elvis binds tighter than &&, so missing chat settings count as false; for example,
            // enabled with no settings gives false.
            return isCasperEnabled && dialog.chatSettings?.canCopy ?: false
        }

    val isCasperChatMissing: Boolean
        get() {
            return dialog.isChat() && dialog.chatSettings == null
        }

    val dialog: Dialog
        get() = dialogExt.dialog

    val profilesInfo: ProfilesInfo
        get() = dialogExt.profilesInfo
}
