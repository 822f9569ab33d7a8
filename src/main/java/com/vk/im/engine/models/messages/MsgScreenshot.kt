/*
 * A service message that carries only the Msg base state, so the copy constructor, the serializer
 * constructor, equals and hashCode defer to the base.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** A member took a screenshot of the chat. */
class MsgScreenshot() : Msg() {

    constructor(msg: MsgScreenshot) : this() {
        copyFrom(msg)
    }

    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    override fun copy() = MsgScreenshot(this)

    /**
     * The type check keeps a screenshot message unequal to any other Msg subclass whose base
     * fields happen to match.
     */
    override fun equals(other: Any?) = this === other || other is MsgScreenshot && super.equals(other)

    override fun hashCode() = super.hashCode()

    override fun toString() = "MsgScreenshot() ${super.toString()}"

    companion object {
        /**
         * Exposed as a plain static field; each message is read back through the private
         * constructor from the base fields.
         */
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgScreenshot>() {
            override fun createFromSerializer(s: Serializer) = MsgScreenshot(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgScreenshot>(size)
        }
    }
}
