/*
 * An unpin service message with no own fields, so copy, serialization, equality and hashing use
 * only the Msg base state.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** The pinned message was unpinned. */
class MsgUnPin() : Msg() {

    constructor(msg: MsgUnPin) : this() {
        copyFrom(msg)
    }

    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    override fun copy() = MsgUnPin(this)

    /**
     * A MsgUnPin equals only another MsgUnPin whose base fields match, not a MsgPin with the same
     * fields.
     */
    override fun equals(other: Any?) = this === other || other is MsgUnPin && super.equals(other)

    override fun hashCode() = super.hashCode()

    override fun toString() = "MsgUnPin() ${super.toString()}"

    companion object {
        /**
         * Rebuilds a message from a Serializer through the private constructor, which reads the
         * base fields.
         */
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgUnPin>() {
            override fun createFromSerializer(s: Serializer) = MsgUnPin(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgUnPin>(size)
        }
    }
}
