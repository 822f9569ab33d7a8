/*
 * Holds a gift attach's id and image list and moves them through a Serializer; CREATOR calls the
 * private constructor to rebuild them. copyFrom does the work for both the copy constructor and
 * copy(). readFrom must read the fields in the same order serializeTo writes them: localId,
 * syncState, id, then imageList. ownerId is never written, read or copied, and its setter is
 * private, so it stays 0 after a round trip or a copy.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

class AttachGiftSimple() : AttachWithId {

    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    /**
     * Left out of equals, hashCode and toString as well as the stream.
     */
    override var ownerId: Int = 0
        private set
    override var id: Int = 0
    var imageList: ImageList = ImageList()

    /**
     * Only CREATOR uses this. A null image list in the stream makes the !! in readFrom throw
     * NullPointerException.
     */
    private constructor(serializer: Serializer) : this() {
        readFrom(serializer)
    }

    constructor(base: AttachGiftSimple) : this() {
        copyFrom(base)
    }

    private fun readFrom(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        imageList = s.readParcelable(ImageList::class.java.classLoader)!!
    }

    fun copyFrom(simple: AttachGiftSimple) {
        // localId is carried over too, so a copy compares equal to its source.
        localId = simple.localId
        syncState = simple.syncState
        id = simple.id
        imageList = simple.imageList.copy()
    }

    override val title: String get() {
        return "https://social.example/gifts"
    }

    override fun copy(): AttachGiftSimple {
        return AttachGiftSimple(base = this)
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(localId)
        // syncState is stored as its toInt() code, and AttachSyncState.fromInt turns it back into
        // the state in readFrom.
        serializer.writeInt(syncState.toInt())
        serializer.writeInt(id)
        serializer.writeParcelable(imageList)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttachGiftSimple

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (imageList != other.imageList) return false

        return true
    }

    /**
     * Mixes the same four fields that equals compares, so equal attaches get the same hash code.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + imageList.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachGiftSimple(localId=$localId, syncState=$syncState, id=$id, imageList=$imageList)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachGiftSimple>() {
            override fun newArray(size: Int): Array<AttachGiftSimple?> {
                return arrayOfNulls(size)
            }

            override fun createFromSerializer(serializer: Serializer): AttachGiftSimple {
                return AttachGiftSimple(serializer)
            }
        }
    }
}
