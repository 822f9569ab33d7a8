/*
 * A stateless open mode kept as one object: serializing writes nothing, and reading always returns
 * this same object, so a restored mode is this instance.
 */
package com.vk.im.ui.components.msg_list

import com.vk.core.serialize.Serializer

/** Open the chat at its latest message. */
object MsgListOpenAtLatestMode : MsgListOpenMode() {

    @JvmField
    val CREATOR: Serializer.Creator<MsgListOpenAtLatestMode> = object : Serializer.Creator<MsgListOpenAtLatestMode>() {
        override fun createFromSerializer(s: Serializer) = MsgListOpenAtLatestMode
        override fun newArray(size: Int) = arrayOfNulls<MsgListOpenAtLatestMode>(size)
    }

    override fun serializeTo(s: Serializer) {
    }

    override fun toString() = "MsgListOpenAtLatestMode"
}
