/*
 * Holds a narrative attachment and writes it as localId, syncState number, id, ownerId, title and
 * images. CREATOR reads in the same order and fails on a null title or image list.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

/** A narrative (a set of stories) attached to a message. */
data class AttachNarrative(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override val id: Int = 0,
    override val ownerId: Int = 0,
    override val title: String = "",
    val images: ImageList = ImageList()
) : AttachWithId {

    /**
     * Built from owner and id; for example, ownerId -3 and id 12 give a link ending in
     * narrative-3_12.
     */
    override val link: String
        get() = "https://vk.com/narrative${ownerId}_$id"

    /**
     * Gives a new instance with the same values that shares the images object.
     */
    override fun copy(): AttachNarrative = copy(localId = localId)

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(title)
        s.writeStreamParcelable(images)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachNarrative>() {
            override fun createFromSerializer(s: Serializer) = AttachNarrative(
                s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(), s.readInt(),
                s.readString()!!, s.readStreamParcelable(ImageList::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<AttachNarrative>(size)
        }
    }
}
