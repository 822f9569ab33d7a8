/*
 * Holds a map location attached to a message: latitude, longitude, title, address and description,
 * plus the local id and sync state shared with other attaches. An instance comes from the empty
 * constructor, from copy() through copyFrom, or from CREATOR, which reads the stream back in the
 * same field order that serializeTo writes it. equals and hashCode cover the same seven fields, so
 * two maps that compare equal also hash alike.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer

class AttachMap : Attach {

    override var localId = 0
    override var syncState = AttachSyncState.DONE
    var latitude = 0.0
    var longitude = 0.0
    private var titleText = ""
    var address = ""
    var description = ""
    override var ownerId = 0

    constructor()

    /**
     * Used only by CREATOR to fill a fresh object from the stream.
     */
    private constructor(s: Serializer) {
        readFromSerializer(s)
    }

    constructor(mp: AttachMap) {
        copyFrom(mp)
    }

    // A map attach has no link of its own
    override val link: String
        get() = ""

    override var title: String
        get() = titleText
        set(title) {
            this.titleText = title
        }

    /**
     * The reads must follow serializeTo's write order exactly, because moving one read shifts
     * every later value. A null string in the stream makes the !! throw rather than leave a null
     * field.
     */
    private fun readFromSerializer(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        latitude = s.readDouble()
        longitude = s.readDouble()
        titleText = s.readString()!!
        address = s.readString()!!
        description = s.readString()!!
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeDouble(latitude)
        s.writeDouble(longitude)
        s.writeString(titleText)
        s.writeString(address)
        s.writeString(description)
    }

    /**
     * Overwrites the same seven fields that are serialized, so a copy compares equal to its
     * source.
     */
    fun copyFrom(mp: AttachMap) {
        localId = mp.localId
        syncState = mp.syncState
        latitude = mp.latitude
        longitude = mp.longitude
        titleText = mp.titleText
        address = mp.address
        description = mp.description
    }

    override val attachType: Int
        get() = ownerId

    override fun isSyncDone(): Boolean = super<Attach>.isSyncDone()

    public override fun copy(): AttachMap {
        return AttachMap(this)
    }

    override fun describeContents(): Int {
        return super<Attach>.describeContents()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class test is exact, so only another AttachMap can compare equal.
        if (other?.javaClass != AttachMap::class.java) return false

        other as AttachMap

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (titleText != other.titleText) return false
        if (address != other.address) return false
        if (description != other.description) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with the usual multiply-by-31 step. For example, localId 1 gives 31 +
        // syncState.hashCode() before latitude is mixed in.
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + titleText.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }


    override fun toString(): String {
        return "AttachMap(localId=$localId, syncState=$syncState)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super<Attach>.writeToParcel(dest, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachMap> = object : Serializer.Creator<AttachMap>() {
            override fun createFromSerializer(s: Serializer): AttachMap {
                return AttachMap(s)
            }

            override fun newArray(size: Int): Array<AttachMap?> {
                return arrayOfNulls(size)
            }
        }
    }
}
