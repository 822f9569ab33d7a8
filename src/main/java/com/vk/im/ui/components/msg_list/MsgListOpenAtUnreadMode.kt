/*
 * Holds no data, so serializing writes nothing; CREATOR always gives back this single object, and
 * a restored mode compares equal to it by identity.
 */
package com.vk.im.ui.components.msg_list

import com.vk.core.serialize.Serializer

/** Open the chat at its first unread message. */
object MsgListOpenAtUnreadMode : MsgListOpenMode() {

    @JvmField
    val CREATOR: Serializer.Creator<MsgListOpenAtUnreadMode> = object : Serializer.Creator<MsgListOpenAtUnreadMode>() {
        override fun createFromSerializer(s: Serializer) = MsgListOpenAtUnreadMode
        override fun newArray(size: Int) = arrayOfNulls<MsgListOpenAtUnreadMode>(size)
    }

    override fun serializeTo(s: Serializer) {
    }

    override fun toString() = "MsgListOpenAtUnreadMode"
}
