/*
 * Identifies a dialog participant by a type and a numeric id, built from a dialog id, a public id,
 * a type and id pair, another member or a Serializer stream. Equality, hashing and the matches
 * helpers compare only these two fields. peerId and getSignedId fold type and id back into one
 * signed number, with a separate range per type, while serializeTo and the private stream
 * constructor write and read type and id as two ints in the same order.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer
import com.vk.im.engine.internal.api_parsers.IdApiParser
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Участник диалога в Im
 * Может вести себя некоторым образом в зависимости от типа [type]
 */
class Member : Serializer.StreamParcelableAdapter {

    /**
     * Defaults of UNKNOWN and 0 are what empty() returns and what fromPublicIdOrEmpty falls back
     * to.
     */
    var type: MemberType = MemberType.UNKNOWN

    var id: Int = 0

    constructor() : super()

    /**
     * Throws IllegalArgumentException when ImDialogsUtils cannot deduce a member type from the
     * dialog id; otherwise the dialog id is converted to a member id by ImDialogsUtils.
     */
    constructor(dialogId: Int) : super() {
        val dialogMemberType = ImDialogsUtils.getMemberTypeByDialogId(dialogId)
        if (dialogMemberType != null) {
            type = dialogMemberType

            val dialogMemberId = ImDialogsUtils.dialogIdToMemberId(dialogId)
            id = dialogMemberId
        } else {
            throw IllegalArgumentException("Can't deduce member type from dialog id $dialogId")
        }
    }

    constructor(type: MemberType, id: Int) : super() {
        this.type = type
        this.id = id
    }

    constructor(member: Member) : super() {
        copyFrom(member)
    }

    private constructor(s: Serializer) : super() {
        readFromStream(s)
    }

    private fun readFromStream(s: Serializer) {
        // Reads in the order serializeTo writes: type as int, then id.
        type = MemberType.fromTypeAsInt(s.readInt())
        id = s.readInt()
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(type.getTypeAsInt())
        s.writeInt(id)
    }

    fun hasType(type: MemberType): Boolean {
        return this.type == type
    }

    fun hasNotType(type: MemberType): Boolean {
        return !hasType(type)
    }

    fun matches(type: MemberType, id: Int): Boolean {
        return this.type == type && this.id == id
    }

    /**
     * Uses only the profile's memberType and id, so every other Profile field is ignored by the
     * match.
     */
    fun matchesProfile(profile: Profile): Boolean {
        return matches(profile.memberType, profile.id)
    }


    /**
     * Copies both fields, so the copy constructor and copy() give a separate object equal to the
     * source.
     */
    fun copyFrom(from: Member) {
        type = from.type
        id = from.id
    }


    fun matchesMember(member: Member): Boolean {
        return matches(member.type, member.id)
    }

    fun notMatchesMember(member: Member): Boolean {
        return !matchesMember(member)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Member) return false

        if (type != other.type) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + id
        return result
    }


    /**
     * Encodes the type into sign and range: group 5 gives -5, email 5 gives -2000000005, while
     * user and unknown ids pass through unchanged.
     */
    val peerId: Int
        get() = when (type) {
            MemberType.USER -> id
            MemberType.GROUP -> -id
            MemberType.EMAIL -> -id - 2000000000
            MemberType.UNKNOWN -> id
            // Contact peer ids start at 1900000000, for example contact 3 gives 1900000003.
            MemberType.CONTACT -> id + 1900000000
        }


    override fun toString(): String {
        return "Member(type=$type, id=$id)"
    }


    fun isEmail(): Boolean {
        return hasType(MemberType.EMAIL)
    }

    fun isUnknown(): Boolean {
        return hasType(MemberType.UNKNOWN)
    }

    fun copy(): Member {
        return Member(this)
    }

    /**
     * Unlike peerId, only groups are negated here; email and contact ids are returned as stored.
     */
    fun getSignedId(): Int {
        return when (type) {
            MemberType.GROUP -> -id
            else -> id
        }
    }


    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<Member>() {
            override fun newArray(i: Int): Array<Member?> {
                return arrayOfNulls(i)
            }

            override fun createFromSerializer(s: Serializer): Member {
                return Member(s)
            }
        }

        @JvmStatic
        fun empty(): Member {
            return Member()
        }

        @JvmStatic
        fun fromUserId(userId: Int): Member {
            return Member(MemberType.USER, userId)
        }

        fun fromPublicId(publicId: Int) = IdApiParser.parseMember(publicId)

        /**
         * Any Throwable from the parser yields an empty UNKNOWN member with id 0 instead of
         * propagating.
         */
        fun fromPublicIdOrEmpty(id: Int): Member {
            return try {
                fromPublicId(id)
            } catch (ignored: Throwable) {
                empty()
            }
        }

        fun fromGroupId(groupId: Int): Member {
            return Member(MemberType.GROUP, groupId)
        }

    }
}
