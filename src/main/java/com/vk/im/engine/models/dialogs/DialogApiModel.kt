/*
 * Holds one conversation's server-side state as an immutable value: read markers, the last message
 * id, unread count, settings, pinned message, bot keyboard and message-request data. Every field
 * has a default, so a parser can fill in only what a response carries and the rest stays neutral,
 * such as an accepted request status and an enabled write permission. As a data class, its copy()
 * and equality cover every field.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.WithId
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.conversations.PushSettings
import com.vk.im.engine.models.messages.PinnedMsg

/** A conversation as the server describes it (messages.getConversations and the like). */
data class DialogApiModel(
    override val id: Int = 0,
    /** PeerType as its int. */
    val type: Int = 0,
    val readTillInMsgVkId: Int = 0,
    val readTillOutMsgVkId: Int = 0,
    val lastMsgVkId: Int = 0,
    val countUnread: Int = 0,
    val pushSettings: PushSettings = PushSettings(),
    val writePermission: WritePermission = WritePermission.ENABLED,
    val canSendMoney: Boolean = false,
    val canReceiveMoney: Boolean = false,
    val pinnedMsg: PinnedMsg? = null,
    val bar: ConversationBar? = null,
    val chatSettings: ChatSettings? = null,
    val dialogThemeId: DialogThemeName? = DialogThemeName.Default,
    val keyboard: BotKeyboard? = null,
    val msgRequestStatus: MsgRequestStatus = MsgRequestStatus.ACCEPTED,
    val msgRequestDate: Long = 0,
    val msgRequestInviter: Member = Member.empty(),
    val unreadMentionMsgVkIds: List<Int> = emptyList(),
    val expireMsgVkIds: List<Int> = emptyList(),
    val businessNotifyInfo: BusinessNotifyInfo? = null
) : WithId {
    /**
     * A model whose id stayed at the default 0 counts as not filled in; any other id passes,
     * negative ones included.
     */
    override fun isValid(): Boolean = id != 0
}
