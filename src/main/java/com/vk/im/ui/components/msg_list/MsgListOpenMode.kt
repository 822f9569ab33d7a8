package com.vk.im.ui.components.msg_list

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.messages.MsgIdType

sealed class MsgListOpenMode : Serializer.StreamParcelableAdapter() {

    companion object {

        /** Restores a mode packed by [encode]; unknown mode ids fall back to the unread mode. */
        fun decode(value: Long): MsgListOpenMode {
            // Takes 16 bits above the low word as the mode id; for example 0x0000000A00000005
            // gives mode 10 and message 5.
            val modeId = (value.shr(32) and 0xFFFF).toInt()
            // The low 32 bits become an Int, so ids above Int.MAX_VALUE wrap into negatives
            // exactly as encode stored them.
            val msgId = (value and 0xFFFFFFFF).toInt()
            return when (modeId) {
                MsgListOpenMode.Id.OPEN_AT_UNREAD -> MsgListOpenAtUnreadMode
                MsgListOpenMode.Id.OPEN_AT_LATEST -> MsgListOpenAtLatestMode
                MsgListOpenMode.Id.OPEN_AT_MSG_LOCAL -> MsgListOpenAtMsgMode(MsgIdType.LOCAL_ID, msgId)
                MsgListOpenMode.Id.OPEN_AT_MSG_VK -> MsgListOpenAtMsgMode(MsgIdType.VK_ID, msgId)
                else -> MsgListOpenAtUnreadMode
            }
        }
    }

    /** Packs the mode id into the high 32 bits and the message id into the low 32 bits. */
    fun encode(): Long {
        // The when is exhaustive over the sealed subclasses, so a new subclass must be added here.
        val modeId = when (this) {
            is MsgListOpenAtUnreadMode -> MsgListOpenMode.Id.OPEN_AT_UNREAD
            is MsgListOpenAtLatestMode -> MsgListOpenMode.Id.OPEN_AT_LATEST
            is MsgListOpenAtMsgMode -> when (msgIdType) {
                MsgIdType.LOCAL_ID -> MsgListOpenMode.Id.OPEN_AT_MSG_LOCAL
                MsgIdType.VK_ID -> MsgListOpenMode.Id.OPEN_AT_MSG_VK
            }
        }
        // Modes without a message store zero in the low word.
        val matchId = if (this is MsgListOpenAtMsgMode) msgId else 0
        // The message id fills the low word only (no sign extension into the mode id).
        return (modeId.toLong().shl(32) or (matchId.toLong() and 0xFFFFFFFFL))
    }

    private object Id {
        /**
         * These values are persisted inside encoded Longs, so changing them breaks decoding of
         * stored modes.
         */
        const val OPEN_AT_UNREAD: Int = 1
        const val OPEN_AT_LATEST: Int = 2
        const val OPEN_AT_MSG_LOCAL: Int = 10
        const val OPEN_AT_MSG_VK: Int = 11
    }
}
