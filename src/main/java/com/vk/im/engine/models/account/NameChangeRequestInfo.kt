/*
 * Holds a name change request and writes it to the Serializer as id, status ordinal, first name
 * and last name; CREATOR reads them back in that order and turns a null string into an empty one.
 */
package com.vk.im.engine.models.account

import com.vk.core.serialize.Serializer

/** The account's request to change its name, as the server holds it. */
data class NameChangeRequestInfo(
    val id: Int,
    val status: Status,
    val firstName: String,
    val lastName: String
) : Serializer.StreamParcelableAdapter() {

    enum class Status { PROCESSING, DECLINED, UNKNOWN }

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        // The status is stored by ordinal, so reordering Status changes what stored data reads as,
        // and a number past the last constant makes values()[...] throw.
        s.writeInt(status.ordinal)
        s.writeString(firstName)
        s.writeString(lastName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NameChangeRequestInfo>() {
            override fun createFromSerializer(s: Serializer) =
                NameChangeRequestInfo(s.readInt(), Status.values()[s.readInt()], s.readString() ?: "", s.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<NameChangeRequestInfo>(size)
        }
    }
}
