/*
 * Wraps a MusicTrack as an attachment whose ownerId and id default to the track's own values.
 * serializeTo writes the track, localId, sync state, ownerId and id, and the private constructor
 * reads them back in that order; CREATOR calls that constructor. equals accepts only objects of
 * exactly this class and compares all five fields, and hashCode mixes the same fields. The
 * computed properties give the track length in milliseconds or seconds and turn null track strings
 * into empty ones.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.dto.music.MusicTrack

class AttachAudio(
        val track: MusicTrack,
        override var localId: Int = 0,
        override var syncState: AttachSyncState = AttachSyncState.DONE,
        override val ownerId: Int = track.ownerId,
        override val id: Int = track.id) : AttachWithId {

    override val title: String
        get() = "https://vk.com/audio${ownerId}_$id"

    /**
     * Field order must match serializeTo; the !! throws if no track is read.
     */
    private constructor(s: Serializer) : this(
            s.readStreamParcelable(MusicTrack::class.java.classLoader)!!,
            s.readInt(),
            AttachSyncState.fromInt(s.readInt()),
            s.readInt(),
            s.readInt())

    /**
     * Leaves localId at 0 and syncState at DONE, and takes ownerId and id from the track.
     */
    constructor(track: MusicTrack) : this(track, 0)

    constructor(attach: AttachAudio) : this(
            attach.track,
            attach.localId,
            attach.syncState,
            attach.ownerId,
            attach.id)

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(track)
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(ownerId)
        s.writeInt(id)
    }

    override fun copy() = AttachAudio(this)

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        // Exact class match, so a subclass instance is never equal; a null o yields a null class
        // and returns false.
        if (AttachAudio::class.java != o?.javaClass) {
            return false
        }
        o as AttachAudio
        if (localId != o.localId) {
            return false
        }
        if (syncState != o.syncState) {
            return false
        }
        if (id != o.id) {
            return false
        }
        if (ownerId != o.ownerId) {
            return false
        }
        if (track != o.track) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + track.hashCode()
        return result
    }

    override fun toString() = "AttachAudio(localId=$localId, syncState=$syncState, id=$id, ownerId=$ownerId)"

    /**
     * Milliseconds from the track's seconds, for example 215 becomes 215000.
     */
    val duration: Int
        get() = track.duration * 1000

    val durationSeconds: Int
        get() = track.duration

    /**
     * A null key on the track comes back as an empty string; artist and trackTitle below work the
     * same way.
     */
    val accessKey: String
        get() = track.accessKey ?: ""

    val artist: String
        get() = track.artist ?: ""

    val trackTitle: String
        get() = track.title ?: ""

    companion object {
        @JvmField val CREATOR: Serializer.Creator<AttachAudio> = object : Serializer.Creator<AttachAudio>() {
            override fun createFromSerializer(s: Serializer): AttachAudio {
                return AttachAudio(s)
            }

            override fun newArray(size: Int): Array<AttachAudio?> = arrayOfNulls(size)
        }
    }
}
