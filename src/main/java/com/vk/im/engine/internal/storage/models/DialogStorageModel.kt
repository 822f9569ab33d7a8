/*
 * Holds one dialog's stored state as an immutable data class. It keeps server-reported read
 * markers, unread counts and settings next to local counterparts and visibility flags. Every field
 * has a default, so instances can be built partially or changed with copy(). The secondary
 * constructor fills the server-side fields from a DialogApiModel and leaves the rest at their
 * defaults.
 */
package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.WithId
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.conversations.PushSettings
import com.vk.im.engine.models.dialogs.BusinessNotifyInfo
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.dialogs.DialogThemeName
import com.vk.im.engine.models.messages.DraftMsg
import com.vk.im.engine.models.messages.PinnedMsg

/**
 * Server and local values sit side by side in pairs such as countUnread and countUnreadLocal, or
 * pushSettingsServer and pushSettingsLocal. The server push settings default to a fresh
 * PushSettings(), while the local ones default to null. The draft defaults to DraftMsg.empty
 * rather than null.
 */
data class DialogStorageModel(
        override val id: Int = 0,

        val type: Int = 0,

        val readTillInMsgVkId: Int = 0,
        val readTillOutMsgVkId: Int = 0,
        val lastMsgVkId: Int = 0,

        val countUnread: Int = 0,
        val readTillInMsgVkIdLocal: Int = 0,
        val countUnreadLocal: Int = 0,

        val pushSettingsServer: PushSettings? = PushSettings(),
        val pushSettingsLocal: PushSettings? = null,

        val writePermission: WritePermission = WritePermission.ENABLED,

        val canSendMoney: Boolean = false,
        val canReceiveMoney: Boolean = false,

        val pinnedMsg: PinnedMsg? = null,
        val draftMsg: DraftMsg? = DraftMsg.empty,
        val isPinnedMsgVisible: Boolean = false,
        val bar: ConversationBar? = null,
        val chatSettings: ChatSettings? = null,
        val dialogThemeId: DialogThemeName? = DialogThemeName.Default,

        val keyboard: BotKeyboard? = null,
        val isKeyboardVisible: Boolean = false,

        val msgRequestStatus: MsgRequestStatus? = MsgRequestStatus.ACCEPTED,
        val msgRequestInviter: Member = Member.empty(),
        val msgRequestDate: Long = 0,
        val msgRequestStatusPending: MsgRequestStatus? = null,

        val unreadMentionMsgVkIds: List<Int> = emptyList(),
        val expireMsgVkIds: List<Int> = emptyList(),
        val businessNotifyInfo: BusinessNotifyInfo? = null,
        val isBusinessNotifyInfoVisible: Boolean = false,
        val phaseId: Int = 0
) : WithId {

    /**
     * Maps an API dialog onto storage fields. The local counters, pushSettingsLocal, draftMsg,
     * msgRequestStatusPending, phaseId and all three visibility flags are not taken from the
     * model. A freshly converted dialog therefore has zero local counters, no pending request
     * status, DraftMsg.empty as its draft and every visibility flag false.
     */
    constructor(model: DialogApiModel) : this(
            id = model.id,
            type = model.type,
            readTillInMsgVkId = model.readTillInMsgVkId,
            readTillOutMsgVkId = model.readTillOutMsgVkId,
            lastMsgVkId = model.lastMsgVkId,
            countUnread = model.countUnread,
            pushSettingsServer = model.pushSettings,
            writePermission = model.writePermission,
            canSendMoney = model.canSendMoney,
            canReceiveMoney = model.canReceiveMoney,
            pinnedMsg = model.pinnedMsg,
            bar = model.bar,
            chatSettings = model.chatSettings,
            dialogThemeId = model.dialogThemeId,
            keyboard = model.keyboard,
            msgRequestStatus = model.msgRequestStatus,
            msgRequestDate = model.msgRequestDate,
            msgRequestInviter = model.msgRequestInviter,
            unreadMentionMsgVkIds = model.unreadMentionMsgVkIds,
            expireMsgVkIds = model.expireMsgVkIds,
            businessNotifyInfo = model.businessNotifyInfo
    )
}
