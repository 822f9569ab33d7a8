/*
 * Describes opening a message list at one message, named by an id type and an id. It writes itself
 * to a Serializer as two ints, the type id and then the message id. Equality and hashing both use
 * the two fields.
 */
package com.vk.im.ui.components.msg_list

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.messages.MsgIdType

class MsgListOpenAtMsgMode(
    val msgIdType: MsgIdType,
    val msgId: Int
) : MsgListOpenMode() {

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MsgListOpenAtMsgMode> = object : Serializer.Creator<MsgListOpenAtMsgMode>() {
            override fun createFromSerializer(s: Serializer) = MsgListOpenAtMsgMode(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgListOpenAtMsgMode>(size)
        }
    }

    /**
     * Kotlin evaluates arguments left to right, so the first readInt becomes the type and the
     * second the message id, matching the order in serializeTo.
     */
    private constructor(s: Serializer) : this(MsgIdType.fromId(s.readInt()), s.readInt())

    override fun serializeTo(s: Serializer) {
        s.writeInt(msgIdType.id)
        s.writeInt(msgId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgListOpenAtMsgMode) return false

        if (msgIdType != other.msgIdType) return false
        if (msgId != other.msgId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = msgIdType.hashCode()
        result = 31 * result + msgId.hashCode()
        return result
    }

    override fun toString() = "MsgListOpenAtMsgMode(msgIdType=$msgIdType, msgId=$msgId)"
}
