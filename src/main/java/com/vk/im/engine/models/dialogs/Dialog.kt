/*
 * Keeps one conversation's state as mutable fields and moves it through the Serializer, a copy
 * constructor and equality. The Serializer constructor reads fields in exactly the order
 * serializeTo writes them, and copyFrom assigns the same set, so a new field has to go into all
 * three, and into equals if it should count. Helper methods derive answers from these fields: the
 * peer kind from type, the channel and casper flags from chatSettings, and the unread and
 * notification state from counters and timestamps.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.WithWeight
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.messages.DraftMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * A conversation as the dialog list and the chat show it: its id and kind, read markers, unread
 * count, notification settings, pinned and draft messages, chat settings, theme and bot keyboard.
 */
class Dialog() : Serializer.StreamParcelableAdapter(), WithWeight {

    override var id: Int = 0
    /** PeerType as its int. */
    var type: Int = 0
    /**
     * The newest incoming message id that has been read; for example, 41 makes
     * getFirstUnreadMsgVkId return 42, and lastReadMsgId returns this same value.
     */
    var readTillInMsgVkId: Int = 0
    var readTillOutMsgVkId: Int = 0
    var lastMsgVkId: Int = 0
    /**
     * A public field for Java callers; hasUnread is true only when it is above 0.
     */
    @JvmField
    var countUnread: Int = 0
    /** Until when (unix seconds) notifications are off; -1 for ever, 0 when on. */
    @JvmField
    var notificationsDisabledUntil: Long = 0
    @JvmField
    var notificationsIsUseSound: Boolean = true
    /**
     * Written as its Long value and rebuilt with Weight(value) on reading.
     */
    var weight: Weight = Weight(0)
    /**
     * Stored by ordinal, as msgRequestStatus is, so reordering either enum changes what stored
     * data means, and an out-of-range number makes values()[...] throw.
     */
    var writePermission: WritePermission = WritePermission.ENABLED
    var canSendMoney: Boolean = false
    var canReceiveMoney: Boolean = false
    /**
     * Nullable like draftMsg, bar, chatSettings, keyboard and businessNotifyInfo, which are all
     * read back without !!; theme and msgRequestInviter must be present.
     */
    var pinnedMsg: PinnedMsg? = null
    var pinnedMsgVisible: Boolean = false
    var draftMsg: DraftMsg? = null
    var bar: ConversationBar? = null
    var chatSettings: ChatSettings? = null
    var theme: DialogTheme = DialogTheme.DEFAULT
    /**
     * Stored as its key string and read back through DialogThemeName.findByKey.
     */
    var themeId: DialogThemeName = DialogThemeName.Default
    var keyboard: BotKeyboard? = null
    var keyboardVisible: Boolean = false
    var msgRequestStatus: MsgRequestStatus = MsgRequestStatus.ACCEPTED
    /**
     * Defaults to a new Member(); copyFrom builds a new Member from the source's value.
     */
    var msgRequestInviter: Member = Member()
    var msgRequestDate: Long = 0
    /**
     * Ids of messages with unread mentions; hasUnreadMentions is true when this list has any
     * entries.
     */
    var unreadMentionMsgVkIds: List<Int> = emptyList()
    var expireMsgVkIds: List<Int> = emptyList()
    var businessNotifyInfo: BusinessNotifyInfo? = null
    var businessNotifyInfoVisible: Boolean = false

    /**
     * Sets only id, so every other field keeps its default, such as type 0 and countUnread 0.
     */
    constructor(id: Int) : this() {
        this.id = id
    }

    /**
     * Fills every field through copyFrom, so it follows the same sharing rules.
     */
    constructor(dialog: Dialog) : this() {
        copyFrom(dialog)
    }

    /**
     * Reads fields in the order serializeTo writes them; any mismatch shifts every later field.
     */
    private constructor(s: Serializer) : this() {
        id = s.readInt()
        type = s.readInt()
        readTillInMsgVkId = s.readInt()
        readTillOutMsgVkId = s.readInt()
        lastMsgVkId = s.readInt()
        countUnread = s.readInt()
        notificationsDisabledUntil = s.readLong()
        notificationsIsUseSound = s.readBoolean()
        weight = Weight(s.readLong())
        writePermission = WritePermission.values()[s.readInt()]
        canSendMoney = s.readBoolean()
        canReceiveMoney = s.readBoolean()
        pinnedMsg = s.readStreamParcelable(PinnedMsg::class.java.classLoader)
        pinnedMsgVisible = s.readBoolean()
        draftMsg = s.readStreamParcelable(DraftMsg::class.java.classLoader)
        bar = s.readStreamParcelable(ConversationBar::class.java.classLoader)
        chatSettings = s.readStreamParcelable(ChatSettings::class.java.classLoader)
        theme = s.readStreamParcelable(DialogTheme::class.java.classLoader)!!
        themeId = DialogThemeName.findByKey(s.readString()!!)
        keyboard = s.readStreamParcelable(BotKeyboard::class.java.classLoader)
        keyboardVisible = s.readBoolean()
        msgRequestStatus = MsgRequestStatus.values()[s.readInt()]
        msgRequestInviter = s.readStreamParcelable(Member::class.java.classLoader)!!
        msgRequestDate = s.readLong()
        unreadMentionMsgVkIds = s.readIntArrayList()!!
        expireMsgVkIds = s.readIntArrayList()!!
        businessNotifyInfo = s.readStreamParcelable(BusinessNotifyInfo::class.java.classLoader)
        businessNotifyInfoVisible = s.readBoolean()
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(type)
        s.writeInt(readTillInMsgVkId)
        s.writeInt(readTillOutMsgVkId)
        s.writeInt(lastMsgVkId)
        s.writeInt(countUnread)
        s.writeLong(notificationsDisabledUntil)
        s.writeBoolean(notificationsIsUseSound)
        s.writeLong(weight.value)
        s.writeInt(writePermission.ordinal)
        s.writeBoolean(canSendMoney)
        s.writeBoolean(canReceiveMoney)
        s.writeStreamParcelable(pinnedMsg)
        s.writeBoolean(pinnedMsgVisible)
        s.writeStreamParcelable(draftMsg)
        s.writeStreamParcelable(bar)
        s.writeStreamParcelable(chatSettings)
        s.writeStreamParcelable(theme)
        s.writeString(themeId.key)
        s.writeStreamParcelable(keyboard)
        s.writeBoolean(keyboardVisible)
        s.writeInt(msgRequestStatus.ordinal)
        s.writeStreamParcelable(msgRequestInviter)
        s.writeLong(msgRequestDate)
        s.writeIntList(unreadMentionMsgVkIds)
        s.writeIntList(expireMsgVkIds)
        s.writeStreamParcelable(businessNotifyInfo)
        s.writeBoolean(businessNotifyInfoVisible)
    }

    /**
     * A dialog with id 0, such as one made by the no-argument constructor, is not valid.
     */
    override fun isValid(): Boolean = id != 0

    fun copyFrom(dialog: Dialog) {
        id = dialog.id
        type = dialog.type
        readTillInMsgVkId = dialog.readTillInMsgVkId
        readTillOutMsgVkId = dialog.readTillOutMsgVkId
        lastMsgVkId = dialog.lastMsgVkId
        countUnread = dialog.countUnread
        notificationsDisabledUntil = dialog.notificationsDisabledUntil
        notificationsIsUseSound = dialog.notificationsIsUseSound
        weight = dialog.weight
        writePermission = dialog.writePermission
        canSendMoney = dialog.canSendMoney
        canReceiveMoney = dialog.canReceiveMoney
        // pinnedMsg goes through its own copy(), while draftMsg, bar, chatSettings, theme,
        // keyboard and businessNotifyInfo are assigned by reference, so the copy shares those
        // objects with the source.
        pinnedMsg = dialog.pinnedMsg?.copy()
        pinnedMsgVisible = dialog.pinnedMsgVisible
        draftMsg = dialog.draftMsg
        bar = dialog.bar
        chatSettings = dialog.chatSettings
        theme = dialog.theme
        themeId = dialog.themeId
        keyboard = dialog.keyboard
        keyboardVisible = dialog.keyboardVisible
        msgRequestStatus = dialog.msgRequestStatus
        msgRequestInviter = Member(dialog.msgRequestInviter)
        msgRequestDate = dialog.msgRequestDate
        // New ArrayLists are made, so the copy does not share list objects with the source.
        unreadMentionMsgVkIds = ArrayList(dialog.unreadMentionMsgVkIds)
        expireMsgVkIds = ArrayList(dialog.expireMsgVkIds)
        businessNotifyInfo = dialog.businessNotifyInfo
        businessNotifyInfoVisible = dialog.businessNotifyInfoVisible
    }

    fun copy(): Dialog = Dialog(this)

    /**
     * type is converted to a PeerType on every call, and isPeerType and isChat go through this.
     */
    fun getPeerType(): PeerType = PeerType.fromTypeAsInt(type)

    fun isPeerType(peerType: PeerType): Boolean = getPeerType() == peerType

    fun isChat(): Boolean = isPeerType(PeerType.CHAT)

    /**
     * False when chatSettings is null; isCasper works the same way.
     */
    fun isChannel(): Boolean = chatSettings?.isChannel == true

    fun isCasper(): Boolean = chatSettings?.isCasper == true

    /** The member this dialog is with (the chat itself for a chat). */
    fun getMember(): Member = Member(ImDialogsUtils.getMemberTypeByDialogId(id) ?: MemberType.UNKNOWN, ImDialogsUtils.dialogIdToMemberId(id))

    fun hasUnread(): Boolean = countUnread > 0

    fun hasUnreadMentions(): Boolean = unreadMentionMsgVkIds.isNotEmpty()

    /** The first incoming message not read yet. */
    fun getFirstUnreadMsgVkId(): Int = readTillInMsgVkId + 1

    /**
     * Gives the same value as readTillInMsgVkId, offered as a property.
     */
    val lastReadMsgId: Int
        get() = readTillInMsgVkId

    fun getLastMsgId(): Int = lastMsgVkId

    /**
     * Any status other than ACCEPTED marks the dialog as a message request.
     */
    fun isMsgRequest(): Boolean = msgRequestStatus != MsgRequestStatus.ACCEPTED

    /**
     * True whenever any value is set, even a time already past. isNotificationsEnabled is the
     * method that compares with the current time: with 500 stored, a time of 600 counts as enabled
     * and 400 as disabled.
     */
    fun isNotificationsDisabled(): Boolean = notificationsDisabledUntil != 0L

    /**
     * Needs both a keyboard and the visibility flag.
     */
    fun isBotKeyboardEnabled(): Boolean = keyboard != null && keyboardVisible

    fun hasPinnedMsg(): Boolean = pinnedMsg != null

    /** Notifications are on at [now] (ms): never turned off, or off only until a time now past (-1: off for good). */
    fun isNotificationsEnabled(now: Long): Boolean = notificationsDisabledUntil == 0L || notificationsDisabledUntil in 1..now

    /** A chat whose members are not shown to its members (a channel): its settings show only their header. */
    val isHidden: Boolean get() = isChannel()

    /** The chat has a pinned message. */
    val isPinned: Boolean get() = hasPinnedMsg()

    /** A disappearing ("casper") chat tells of itself in its settings. */
    fun shouldShowCasperInfo(): Boolean = isCasper()

    /** A disappearing chat keeps no attachment history. */
    fun canShowAttaches(): Boolean = !isCasper()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Dialog) return false
        // theme is not compared, only themeId, so dialogs that differ only in their theme object
        // are equal.
        return id == other.id && type == other.type && readTillInMsgVkId == other.readTillInMsgVkId &&
            readTillOutMsgVkId == other.readTillOutMsgVkId && lastMsgVkId == other.lastMsgVkId &&
            countUnread == other.countUnread && notificationsDisabledUntil == other.notificationsDisabledUntil &&
            notificationsIsUseSound == other.notificationsIsUseSound && weight == other.weight &&
            writePermission == other.writePermission && canSendMoney == other.canSendMoney &&
            canReceiveMoney == other.canReceiveMoney && pinnedMsg == other.pinnedMsg &&
            pinnedMsgVisible == other.pinnedMsgVisible && draftMsg == other.draftMsg && bar == other.bar &&
            chatSettings == other.chatSettings && themeId == other.themeId && keyboard == other.keyboard &&
            keyboardVisible == other.keyboardVisible && msgRequestStatus == other.msgRequestStatus &&
            msgRequestInviter == other.msgRequestInviter && msgRequestDate == other.msgRequestDate &&
            unreadMentionMsgVkIds == other.unreadMentionMsgVkIds && expireMsgVkIds == other.expireMsgVkIds &&
            businessNotifyInfo == other.businessNotifyInfo && businessNotifyInfoVisible == other.businessNotifyInfoVisible
    }

    override fun hashCode(): Int {
        // Hashes a subset of the fields that equals compares, so equal dialogs always hash equal.
        var result = id
        result = 31 * result + type
        result = 31 * result + readTillInMsgVkId
        result = 31 * result + lastMsgVkId
        result = 31 * result + countUnread
        result = 31 * result + weight.hashCode()
        return result
    }

    /**
     * Lists only ids, counters and weight, not the nested objects.
     */
    override fun toString() =
        "Dialog(id=$id, type=$type, readTillIn=$readTillInMsgVkId, readTillOut=$readTillOutMsgVkId, lastMsgVkId=$lastMsgVkId, countUnread=$countUnread, weight=$weight)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Dialog>() {
            override fun createFromSerializer(s: Serializer) = Dialog(s)
            override fun newArray(size: Int) = arrayOfNulls<Dialog>(size)
        }
    }
}
