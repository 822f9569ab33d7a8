/*
 * Represents a chat kick event message whose member can be replaced, with Serializer round trips
 * and deep copies. CREATOR goes through the private constructor to readFromParcel. writeExtra and
 * readExtra handle the base Msg data first and the member after, so both must keep that order.
 * copy and the copy constructor go through copyFrom, which gives each copy its own Member.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

class MsgChatMemberKick() : Msg(), WithMember {

    override var member: Member = Member()

    private constructor(serializer: Serializer) : this() {
        readFromParcel(serializer)
    }

    constructor(kick: MsgChatMemberKick) : this() {
        copyFrom(kick)
    }

    /**
     * Compares the inherited from value with member using equals.
     */
    fun isSelfKick() = from == member

    fun copyFrom(kick: MsgChatMemberKick) {
        super.copyFrom(kick)
        member = Member(kick.member)
    }

    override fun readExtra(serializer: Serializer) {
        super.readExtra(serializer)
        // A null member in the stream throws here rather than leaving the default Member in place.
        member = serializer.readStreamParcelable<Member>(Member::class.java.classLoader)!!
    }

    override fun copy() = MsgChatMemberKick(this)

    override fun writeExtra(serializer: Serializer) {
        super.writeExtra(serializer)
        serializer.writeStreamParcelable(member)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgChatMemberKick) return false
        if (!super.equals(other)) return false
        if (member != other.member) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Folds the member hash into the base Msg hash with the usual multiplier 31.
        result = 31 * result + member.hashCode()
        return result
    }

    override fun toString() = "MsgChatMemberKick(member=$member) ${super.toString()}"

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatMemberKick>() {
            override fun createFromSerializer(serializer: Serializer) = MsgChatMemberKick(serializer)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatMemberKick>(size)
        }
    }
}
