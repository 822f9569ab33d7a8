/*
 * Models an email address as a profile that sorts by id and uses the address as its name. It is
 * serialized as id then address. The private constructor reads in the same order, and CREATOR
 * relies on that. Equality and hashing use both fields.
 */
package com.vk.im.engine.models.emails

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile

class Email(
    override val id: Int = 0,
    val email: String = ""
): Serializer.StreamParcelableAdapter(), Profile {

    private constructor(s: Serializer) : this(
        s.readInt(),
        s.readString()!!
    )

    constructor(email: Email) : this(email.id, email.email)

    override val memberType: MemberType
        get() = MemberType.EMAIL

    override val sortKey get() = id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Email) return false

        if (id != other.id) return false

        if (email != other.email) return false

        return true
    }

    /**
     * For example, id 2 gives 62 plus the email's hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + email.hashCode()
        return result
    }

    override fun name(): String {
        return email
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(email)
    }

    override fun toString(): String {
        return "Email(id=$id, email=$email)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Email>() {
            override fun createFromSerializer(serializer: Serializer) = Email(serializer)
            override fun newArray(size: Int) = arrayOfNulls<Email>(size)
        }
    }
}
