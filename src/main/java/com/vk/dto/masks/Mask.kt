/*
 * An immutable mask reference. It serializes as id, owner id and url, and its key and identity
 * check are built from the id and owner only.
 */
package com.vk.dto.masks

import com.vk.core.serialize.Serializer

/**
 * A camera mask of the server: its id and owner, and the url of its files. Its key names its
 * folder on the device.
 */
class Mask(val id: Int, val ownerId: Int, val url: String?) : Serializer.StreamParcelableAdapter() {

    /**
     * Example: owner -5 and id 12 give "-5_12".
     */
    val key: String
        get() = "${ownerId}_$id"

    /** A copy of this mask (the fields are immutable, so deep and shallow copies are alike). */
    fun copy(deep: Boolean): Mask = Mask(id, ownerId, url)

    /**
     * Ignores url, so masks with different urls but the same id and owner count as the same.
     */
    fun isSame(other: Mask?): Boolean = other != null && other.id == id && other.ownerId == ownerId

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Mask>() {
            override fun createFromSerializer(s: Serializer) = Mask(s.readInt(), s.readInt(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<Mask>(size)
        }
    }
}
