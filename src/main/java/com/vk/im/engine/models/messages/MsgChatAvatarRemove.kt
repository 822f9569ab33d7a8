/*
 * A service message saying the chat photo was removed; it adds no fields, so it serializes, copies
 * and hashes exactly as the base Msg does.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** The chat's photo was removed. */
class MsgChatAvatarRemove() : Msg() {

    /**
     * Copies through copyFrom; copy() relies on this constructor.
     */
    constructor(msg: MsgChatAvatarRemove) : this() {
        copyFrom(msg)
    }

    /**
     * Private, so only CREATOR uses it to rebuild an instance from a stream.
     */
    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    override fun copy() = MsgChatAvatarRemove(this)

    /**
     * Requires the same subclass, so a message of another kind with equal base fields is not
     * equal.
     */
    override fun equals(other: Any?) = this === other || other is MsgChatAvatarRemove && super.equals(other)

    override fun hashCode() = super.hashCode()

    override fun toString() = "MsgChatAvatarRemove() ${super.toString()}"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatAvatarRemove>() {
            override fun createFromSerializer(s: Serializer) = MsgChatAvatarRemove(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatAvatarRemove>(size)
        }
    }
}
