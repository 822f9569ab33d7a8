/*
 * Represents a chat invite event message that carries one Member and moves it through Serializer
 * streams. CREATOR builds an instance from a stream through the private constructor. writeExtra
 * appends the member after the base Msg data, and readExtra reads it back in that same order.
 * Equality, hashing and copying depend only on the member.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

class MsgChatMemberInviteByMr(override val member: Member) : Msg(), WithMember {

    /**
     * Reads exactly one Member parcelable and nothing else; a null read fails with a
     * NullPointerException from the non-null assertion.
     */
    private constructor(serializer: Serializer) : this(
        serializer.readStreamParcelable<Member>(Member::class.java.classLoader)!!
    )

    override fun readExtra(serializer: Serializer) {
        super.readExtra(serializer)
        val member = serializer.readStreamParcelable<Member>(Member::class.java.classLoader)!!
        // The member reference is fixed, so its id and type are updated in place
        this.member.id = member.id
        this.member.type = member.type
    }

    /**
     * The copy holds the same Member object, so in-place updates made by readExtra on one instance
     * show up in the other.
     */
    override fun copy(): MsgChatMemberInviteByMr = withMember(member)

    override fun writeExtra(serializer: Serializer) {
        super.writeExtra(serializer)
        serializer.writeStreamParcelable(member)
    }

    fun withMember(member: Member) = MsgChatMemberInviteByMr(member)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgChatMemberInviteByMr) return false
        if (member != other.member) return false
        return true
    }

    override fun hashCode() = member.hashCode()

    override fun toString() = "MsgChatMemberInviteByMr(member=$member)"

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatMemberInviteByMr>() {
            override fun createFromSerializer(s: Serializer) = MsgChatMemberInviteByMr(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatMemberInviteByMr?>(size)
        }
    }
}
