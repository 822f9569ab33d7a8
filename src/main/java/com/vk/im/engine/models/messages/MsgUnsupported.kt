/*
 * Represents a message kind with no extra fields of its own: copying, equality, hashing and its
 * text form all defer to Msg, and CREATOR rebuilds instances from a Serializer stream.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

class MsgUnsupported : Msg {
    constructor()

    private constructor(s: Serializer) {
        s.apply {
            readFrom(s)
        }
    }

    constructor(msg: Msg) {
        copyFrom(msg)
    }

    constructor(unsupported: MsgUnsupported) {
        copyFrom(unsupported)
    }

    fun copyFrom(unsupported: MsgUnsupported) {
        super.copyFrom(unsupported as Msg)
    }

    override fun copyFrom(msg :Msg) {
        return super.copyFrom(msg)
    }

    override fun copy() = MsgUnsupported(this)

    /**
     * Equal only to another MsgUnsupported whose Msg fields match, so a plain Msg with identical
     * fields still compares unequal.
     */
    override fun equals(other: Any?) = if (this === other) {
        true
    } else {
        other is MsgUnsupported
                && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "MsgUnsupported() " + super.toString()
    }

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<MsgUnsupported>() {
            override fun createFromSerializer(s: Serializer) = MsgUnsupported(s)
            override fun newArray(size: Int) = Array<MsgUnsupported?>(size, { null })
        }
    }
}
