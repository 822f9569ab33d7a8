/*
 * A service message with no fields of its own, so copying, serializing, equality and hashing all
 * go through the Msg base state.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** A member joined the chat by its invite link. */
class MsgJoinByLink() : Msg() {

    constructor(msg: MsgJoinByLink) : this() {
        copyFrom(msg)
    }

    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    override fun copy() = MsgJoinByLink(this)

    /**
     * The other object must also be a MsgJoinByLink, so another Msg subclass with the same base
     * fields is not equal.
     */
    override fun equals(other: Any?) = this === other || other is MsgJoinByLink && super.equals(other)

    override fun hashCode() = super.hashCode()

    override fun toString() = "MsgJoinByLink() ${super.toString()}"

    companion object {
        /**
         * A static field for Java callers; it rebuilds a message through the private constructor
         * that reads the base fields.
         */
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgJoinByLink>() {
            override fun createFromSerializer(s: Serializer) = MsgJoinByLink(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgJoinByLink>(size)
        }
    }
}
