/*
 * A service message for a member invited into the chat, exposing that member through WithMember.
 * Like the other service messages, it writes its one extra field after the base ones and reads it
 * back from the same place. The member also takes part in equals and hashCode.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/** A member was invited to the chat (or came back). */
class MsgChatMemberInvite() : Msg(), WithMember {

    override var member: Member = Member()

    constructor(msg: MsgChatMemberInvite) : this() {
        copyFrom(msg)
    }

    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    override fun copyFrom(msg: Msg) {
        super.copyFrom(msg)
        // Builds a new Member from the source's member instead of sharing it; a source of another
        // kind leaves member unchanged.
        if (msg is MsgChatMemberInvite) member = Member(msg.member)
    }

    override fun readExtra(serializer: Serializer) {
        super.readExtra(serializer)
        // Read right after the base fields, where writeExtra put it; a null member in the stream
        // fails the assertion.
        member = serializer.readStreamParcelable(Member::class.java.classLoader)!!
    }

    override fun writeExtra(serializer: Serializer) {
        super.writeExtra(serializer)
        serializer.writeStreamParcelable(member)
    }

    override fun copy() = MsgChatMemberInvite(this)

    override fun equals(other: Any?) = this === other || other is MsgChatMemberInvite && super.equals(other) && member == other.member

    override fun hashCode() = 31 * super.hashCode() + member.hashCode()

    override fun toString() = "MsgChatMemberInvite(member=$member) ${super.toString()}"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatMemberInvite>() {
            override fun createFromSerializer(s: Serializer) = MsgChatMemberInvite(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatMemberInvite>(size)
        }
    }
}
