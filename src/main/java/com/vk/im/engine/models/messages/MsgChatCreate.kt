/*
 * A service message for a chat's creation that carries the chat title as its one extra field. The
 * title is written to the stream after the base fields and read back in the same place. copyFrom
 * takes it over, and equality and hashing include it.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** A chat was created with its title. */
class MsgChatCreate() : Msg() {

    var chatTitle: String = ""

    constructor(msg: MsgChatCreate) : this() {
        copyFrom(msg)
    }

    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    override fun copyFrom(msg: Msg) {
        super.copyFrom(msg)
        // A source of another Msg kind leaves chatTitle as it was, which is the empty string on a
        // fresh instance.
        if (msg is MsgChatCreate) chatTitle = msg.chatTitle
    }

    override fun readExtra(serializer: Serializer) {
        super.readExtra(serializer)
        // The title must be present in the stream; a null string fails the assertion.
        chatTitle = serializer.readString()!!
    }

    override fun writeExtra(serializer: Serializer) {
        super.writeExtra(serializer)
        serializer.writeString(chatTitle)
    }

    override fun copy() = MsgChatCreate(this)

    override fun equals(other: Any?) = this === other || other is MsgChatCreate && super.equals(other) && chatTitle == other.chatTitle

    override fun hashCode() = 31 * super.hashCode() + chatTitle.hashCode()

    override fun toString() = "MsgChatCreate(chatTitle=$chatTitle) ${super.toString()}"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatCreate>() {
            override fun createFromSerializer(s: Serializer) = MsgChatCreate(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatCreate>(size)
        }
    }
}
