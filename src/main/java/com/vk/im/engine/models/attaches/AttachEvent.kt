/*
 * Models an event attachment that can be copied, compared and written to or read back from a
 * Serializer. The constructor, serializeTo and CREATOR share one field order: localId, sync state
 * as an int, owner, name, timeMs, address, remote image list. The id and ownerId values are
 * derived from owner rather than stored.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member

class AttachEvent(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    val owner: Member = Member.empty(),
    val name: String? = null,
    val timeMs: Long = 0,
    val address: String? = null,
    val remoteImageList: ImageList? = null
) : AttachWithId {

    /**
     * The source's owner and remoteImageList references are passed on directly, so copy() yields a
     * shallow copy that shares them.
     */
    constructor(event: AttachEvent) : this(
        event.localId,
        event.syncState,
        event.owner,
        event.name,
        event.timeMs,
        event.address,
        event.remoteImageList
    )

    /**
     * The owner id is taken from the owner's signed id, so it changes sign with the owner
     * rather than being a fixed constant.
     */
    override val ownerId: Int
        get() = owner.getSignedId()

    /**
     * id is read from owner, so two events with the same owner report the same id.
     */
    override val id: Int
        get() = owner.id

    override val title: String
        get() = "https://social.example/event$id"

    override fun copy(): AttachEvent = AttachEvent(this)

    /**
     * Fields are written in exactly the order CREATOR reads them; adding or reordering a field
     * must change both, or reads will assign values to the wrong fields.
     */
    override fun serializeTo(serializer: Serializer) = with(serializer) {
        writeInt(localId)
        writeInt(syncState.toInt())
        writeStreamParcelable(owner)
        writeString(name)
        writeLong(timeMs)
        writeString(address)
        writeStreamParcelable(remoteImageList)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AttachEvent) {
            return false
        }
        val that = other
        // Every constructor field takes part, including localId and syncState, which matches the
        // fields hashCode combines.
        return (localId == that.localId
                && syncState == that.syncState
                && owner == that.owner
                && name == that.name
                && timeMs == that.timeMs
                && address == that.address
                && remoteImageList == that.remoteImageList)
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + owner.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        // Folds the 64-bit timeMs into 32 bits by xoring its high half into its low half, e.g.
        // timeMs = 2^32 + 5 gives (2^32 + 5) xor 1, whose low 32 bits are 4.
        result = 31 * result + (timeMs xor (timeMs ushr 32)).toInt()
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (remoteImageList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return ("AttachEvent("
                + "localId=" + localId + ", "
                + "syncState=" + syncState + ", "
                + "owner=" + owner + ", "
                + "name=" + name + ", "
                + "timeMs=" + timeMs + ", "
                + "address=" + address + ", "
                + "remoteImageList=" + remoteImageList + ")")
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachEvent> = object : Serializer.Creator<AttachEvent>() {
            override fun createFromSerializer(s: Serializer): AttachEvent? {
                // A null owner from the stream throws through the non-null assertion, while name,
                // address and the image list may come back null.
                return AttachEvent(s.readInt(),
                        AttachSyncState.fromInt(s.readInt()),
                        s.readStreamParcelable<Member>(Member::class.java.classLoader)!!,
                        s.readString(),
                        s.readLong(),
                        s.readString(),
                        s.readStreamParcelable<ImageList>(Image::class.java.classLoader))
            }

            // Returns an array of size i holding only nulls.
            override fun newArray(i: Int): Array<AttachEvent?> {
                return arrayOfNulls(i)
            }
        }
    }
}
