/*
 * ChatSettingsComponent has a method with the same name and parameters for each of these, so
 * changing one side means changing the other. Each submit or action that shows progress has a
 * cancel counterpart, which in the component stops the running command and hides the progress.
 * onNotificationsChange takes dndFor in seconds, with -1 meaning for good.
 */
package com.vk.im.ui.components.chat_settings.vc

import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.components.common.AvatarAction

/** What the chat settings screen ([ChatSettingsVc]) asks of its component, after its confirmations. */
interface ChatSettingsVcCallback {
    fun onAvatarClick()
    fun onAvatarActionClick(action: AvatarAction)
    fun onChangeAvatarCancel(action: AvatarAction?)
    fun onTitleChange(title: String?)
    fun onTitleSubmit(title: String?)
    fun onChangeTitleCancel()
    fun onNotificationsChange(enabled: Boolean, dndFor: Long)
    fun onAddMemberClick()
    fun onMemberClick(dialogMember: DialogMember?)
    fun onKickSubmit(dialogMember: DialogMember?)
    fun onKickCancel()
    fun onInviteCancel()
    fun onAttachesClick()
    fun onSearchClick()
    fun onPinnedMsgClick()
    fun onInviteLinkClick()
    fun onLinkClick(link: String?)
    fun onMentionsClick()
    fun onAllMembersClick()
    fun onChatInfoClick()
    fun createCasperChat()
    fun onLeaveSubmit()
    fun onLeaveCancel()
    fun onReturnClick()
    fun onReturnCancel()
    fun onClearSubmit()
    fun onClearCancel()
}
