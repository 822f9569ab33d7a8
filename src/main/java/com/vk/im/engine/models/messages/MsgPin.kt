/*
 * A service message that adds no state, so its copy, serialization, equality and hash come from
 * the Msg base.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** A message was pinned in the chat. */
class MsgPin() : Msg() {

    constructor(msg: MsgPin) : this() {
        copyFrom(msg)
    }

    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    override fun copy() = MsgPin(this)

    /**
     * Equal only to another MsgPin with equal base fields, never to another Msg kind with the same
     * fields.
     */
    override fun equals(other: Any?) = this === other || other is MsgPin && super.equals(other)

    override fun hashCode() = super.hashCode()

    override fun toString() = "MsgPin() ${super.toString()}"

    companion object {
        /**
         * Creates messages from a Serializer through the private constructor, which fills only the
         * base fields.
         */
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgPin>() {
            override fun createFromSerializer(s: Serializer) = MsgPin(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgPin>(size)
        }
    }
}
