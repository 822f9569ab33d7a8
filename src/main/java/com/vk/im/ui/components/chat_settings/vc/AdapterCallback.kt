/*
 * A plain listener with no state or return values; each method reports one row event. The title
 * arrives through three calls (changed, not changed and submitted), and notifications arrive only
 * as on or off, with no duration. Casper rows either open an existing chat by link or create one.
 */
package com.vk.im.ui.components.chat_settings.vc

import com.vk.im.engine.models.dialogs.DialogMember

/** What the rows of the chat settings list report (the header, member, invite and casper rows). */
interface AdapterCallback {
    fun onAvatarClick()
    fun onTitleChanged(title: String?)
    fun onTitleNotChanged()
    fun onTitleSubmit(title: String?)
    fun onAttachesClick()
    fun onSearchClick()
    fun onPinnedMsgClick()
    fun onLinkClick()
    fun onOwnerClick()
    fun onClearHistoryClick()
    fun onReturnClick()
    fun onLeaveClick()
    fun onOpenCasperChatClick(link: String?)
    fun onCreateCasperChatClick()
    fun onNotificationsChanged(enabled: Boolean)
    fun onMemberClick(dialogMember: DialogMember?)
    fun onMemberKickClick(dialogMember: DialogMember?)
    fun onInviteMembersClick()
    fun onMentionsClick()
    fun onAllMembersClick()
}
