/*
 * Maps each message class to the number stored in the messages table's type column and back.
 * typeOf gives the number to write for a message. fromId turns a stored number back into a kind,
 * and create builds an empty message of that kind. Both lookups fall back to UNSUPPORTED.
 */
package com.vk.im.engine.internal.storage.delegates.messages

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberInviteByMr
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgJoinByLink
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgUnPin
import com.vk.im.engine.models.messages.MsgUnsupported

/**
 * The kind of a message as the messages table's type column stores it. These numbers are in
 * stored rows: a new kind takes a new number.
 */
enum class MsgDbType(val id: Int, val clazz: Class<out Msg>) {
    FROM_USER(1, MsgFromUser::class.java),
    CHAT_CREATE(2, MsgChatCreate::class.java),
    CHAT_TITLE_UPDATE(3, MsgChatTitleUpdate::class.java),
    CHAT_AVATAR_UPDATE(4, MsgChatAvatarUpdate::class.java),
    CHAT_AVATAR_REMOVE(5, MsgChatAvatarRemove::class.java),
    CHAT_MEMBER_INVITE(6, MsgChatMemberInvite::class.java),
    CHAT_MEMBER_KICK(7, MsgChatMemberKick::class.java),
    JOIN_BY_LINK(8, MsgJoinByLink::class.java),
    PIN(9, MsgPin::class.java),
    UNPIN(10, MsgUnPin::class.java),
    SCREENSHOT(11, MsgScreenshot::class.java),
    CHAT_MEMBER_INVITE_BY_MR(12, MsgChatMemberInviteByMr::class.java),
    UNSUPPORTED(13, MsgUnsupported::class.java);

    /** A new message of this kind; [member] is the invited or kicked member where the kind has one. */
    fun create(member: Member): Msg = when (this) {
        FROM_USER -> MsgFromUser()
        CHAT_CREATE -> MsgChatCreate()
        CHAT_TITLE_UPDATE -> MsgChatTitleUpdate()
        CHAT_AVATAR_UPDATE -> MsgChatAvatarUpdate()
        CHAT_AVATAR_REMOVE -> MsgChatAvatarRemove()
        // Only the invite and kick kinds keep member, set as a property after construction. Every
        // other kind ignores the argument.
        CHAT_MEMBER_INVITE -> MsgChatMemberInvite().also { it.member = member }
        CHAT_MEMBER_KICK -> MsgChatMemberKick().also { it.member = member }
        JOIN_BY_LINK -> MsgJoinByLink()
        PIN -> MsgPin()
        UNPIN -> MsgUnPin()
        SCREENSHOT -> MsgScreenshot()
        // Unlike the other kinds, this one takes member through its constructor.
        CHAT_MEMBER_INVITE_BY_MR -> MsgChatMemberInviteByMr(member)
        UNSUPPORTED -> MsgUnsupported()
    }

    companion object {
        /**
         * Compares the exact runtime class, so a subclass of a listed class maps to UNSUPPORTED.
         */
        @JvmStatic
        fun typeOf(msg: Msg): MsgDbType = values().firstOrNull { it.clazz == msg.javaClass } ?: UNSUPPORTED

        /**
         * A stored number with no matching kind maps to UNSUPPORTED instead of throwing.
         */
        @JvmStatic
        fun fromId(id: Int): MsgDbType = values().firstOrNull { it.id == id } ?: UNSUPPORTED
    }
}
