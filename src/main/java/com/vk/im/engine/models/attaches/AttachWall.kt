/*
 * Holds a wall post attachment as plain mutable fields, each starting at an empty, zero or default
 * enum value. Instances come from three places: the no-argument constructor, the copy constructor,
 * which delegates to copyFrom, and CREATOR, which runs the private Serializer constructor and thus
 * readFrom. readFrom and serializeTo walk the fields in the same fixed order. id is a read-only
 * alias of postId, and link pairs it with ownerId.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.SourceType

class AttachWall : AttachWithId {
    /**
     * Fields first take their declared defaults, then readFrom overwrites each of them.
     */
    private constructor(serializer: Serializer) {
        readFrom(serializer)
    }

    /**
     * copyFrom sets every field, so the result matches wall but holds its own attachList
     * container.
     */
    constructor(wall: AttachWall) {
        copyFrom(wall)
    }

    override var title: String = ""
    var ownerName: String = ""
    /**
     * copyFrom replaces this with a new ArrayList, so each copy owns its list while the Attach
     * elements inside stay shared.
     */
    var attachList: List<Attach> = ArrayList()
    var sourceType: SourceType = SourceType.UNKNOWN
    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    var postId: Int = 0
    var fromId: Int = 0
    var date: Long = 0L
    var isClosed: Boolean = false
    override var ownerId: Int = 0
    var sourceId: Int = 0
    var message: String = ""
    var isAdvertisement: Boolean = false
    /** The post was seen in a chat (see UpdateAttachWallViewedStatusCmd). */
    var isViewed: Boolean = false

    /**
     * Leaves every field at its declared default: empty strings and list, UNKNOWN source, DONE
     * sync state, zeros and false.
     */
    constructor()

    /**
     * Must stay in step with serializeTo field by field, including isViewed as the last value.
     * Each !! throws if the stored string or list is null. The class loader of Attach is used to
     * rebuild the list's elements.
     */
    private fun readFrom(serializer: Serializer) {
        localId = serializer.readInt()
        syncState = AttachSyncState.fromInt(serializer.readInt())
        postId = serializer.readInt()
        fromId = serializer.readInt()
        isAdvertisement = serializer.readBoolean()
        ownerId = serializer.readInt()
        sourceType = SourceType.fromTypeAsInt(serializer.readInt())
        sourceId = serializer.readInt()
        ownerName = serializer.readString()!!
        title = serializer.readString()!!
        attachList = serializer.readArrayList(Attach::class.java.classLoader!!)!!
        date = serializer.readLong()
        isClosed = serializer.readBoolean()
        message = serializer.readString()!!
        isViewed = serializer.readBoolean()
    }

    /**
     * Only attachList gets a new container; every other value, and each element of the list, is
     * taken as it is.
     */
    fun copyFrom(wall: AttachWall) {
        localId = wall.localId
        syncState = wall.syncState
        postId = wall.postId
        fromId = wall.fromId
        isAdvertisement = wall.isAdvertisement
        ownerId = wall.ownerId
        sourceType = wall.sourceType
        sourceId = wall.sourceId
        ownerName = wall.ownerName
        title = wall.title
        attachList = ArrayList(wall.attachList)
        date = wall.date
        isClosed = wall.isClosed
        message = wall.message
        isViewed = wall.isViewed
    }

    /**
     * Built from ownerId and postId. For example, ownerId -5 and postId 12 give a path ending in
     * wall-5_12.
     */
    override val link: String get() = "https://vk.com/wall${ownerId}_$postId"

    override fun copy(): AttachWall = AttachWall(this)

    /**
     * Stops at the first differing field. attachList uses the list's own equals, so both element
     * order and element equality matter.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        o as AttachWall

        if (localId != o.localId) return false
        if (syncState != o.syncState) return false
        if (postId != o.postId) return false
        if (fromId != o.fromId) return false
        if (isAdvertisement != o.isAdvertisement) return false
        if (ownerId != o.ownerId) return false
        if (sourceType != o.sourceType) return false
        if (sourceId != o.sourceId) return false
        if (if (ownerName == null) o.ownerName != null else ownerName != o.ownerName) return false
        if (if (title == null) o.title != null else title != o.title) return false
        if (if (attachList == null) o.attachList != null else attachList != o.attachList) return false
        if (if (date == null) o.date != null else date != o.date) return false
        if (if (isClosed == null) o.isClosed != null else isClosed != o.isClosed) return false
        return if (message != null) message == o.message else o.message == null
    }

    /**
     * Has no field of its own and always reads postId, so it cannot be set through id.
     */
    override val id: Int
        get() = postId

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, in the same
     * field order as equals.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + postId
        result = 31 * result + fromId
        result = 31 * result + isAdvertisement.hashCode()
        result = 31 * result + ownerId
        result = 31 * result + sourceType.hashCode()
        result = 31 * result + sourceId
        result = 31 * result + ownerName.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + attachList.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + isClosed.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    /**
     * title, ownerName, date, isClosed, message and isViewed are not printed.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("AttachWall(")
                .append("localId=").append(localId)
                .append(", ").append("syncState=").append(syncState)
                .append(", ").append("postId=").append(postId)
                .append(", ").append("fromId='").append(fromId).append("', ")
                .append("isAdvertisement=").append(isAdvertisement)
                .append(", ").append("ownerId=").append(ownerId)
                .append(", ").append("sourceType=").append(sourceType)
                .append(", ").append("sourceId=").append(sourceId)
                .append(", ").append("attachList=").append(attachList)
                .append(')')
        return sb.toString()
    }

    /**
     * This write order defines the stored layout that readFrom expects.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(localId)
        serializer.writeInt(syncState.toInt())
        serializer.writeInt(postId)
        serializer.writeInt(fromId)
        serializer.writeBoolean(isAdvertisement)
        serializer.writeInt(ownerId)
        serializer.writeInt(sourceType.typeAsInt)
        serializer.writeInt(sourceId)
        serializer.writeString(ownerName)
        serializer.writeString(title)
        serializer.writeList(attachList)
        serializer.writeLong(date)
        serializer.writeBoolean(isClosed)
        serializer.writeString(message)
        serializer.writeBoolean(isViewed)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachWall> = object : Serializer.Creator<AttachWall>() {
            // Runs the private constructor, which fills the new instance through readFrom.
            override fun createFromSerializer(serializer: Serializer): AttachWall {
                return AttachWall(serializer)
            }

            override fun newArray(size: Int): Array<AttachWall?> {
                return arrayOfNulls(size)
            }
        }
    }
}
