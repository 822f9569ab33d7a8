/*
 * Holds one dialog member, with who invited them, the date and the request, admin and kick flags,
 * and reads and writes these through a Serializer.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

data class DialogMember(
    val member: Member = Member(),
    val invitedBy: Member = Member(),
    val date: Long = 0,
    val isRequest: Boolean = false,
    val isAdmin: Boolean = false,
    val canKick: Boolean = false
) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads the fields in the order serializeTo writes them; both members must be present in the
     * stream or the !! throws.
     */
    private constructor(s: Serializer) : this(
        member = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!,
        invitedBy = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!,
        date = s.readLong(),
        isRequest = s.readBoolean(),
        isAdmin = s.readBoolean(),
        canKick = s.readBoolean()
    )

    /**
     * This order must match the private reading constructor that CREATOR calls.
     */
    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(member)
        s.writeStreamParcelable(invitedBy)
        s.writeLong(date)
        s.writeBoolean(isRequest)
        s.writeBoolean(isAdmin)
        s.writeBoolean(canKick)
    }

    val memberId: Int
        get() = member.id

    val memberType: MemberType
        get() = member.type

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogMember>() {
            override fun createFromSerializer(s: Serializer): DialogMember {
                return DialogMember(
                        s
                )
            }

            override fun newArray(size: Int): Array<DialogMember?> {
                return arrayOfNulls(size)
            }
        }
    }
}
