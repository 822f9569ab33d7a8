/*
 * A queue entry pairs a position and a string id with a possibly null track, written to and read
 * from a Serializer stream. The secondary constructors give each new entry a random UUID, so two
 * entries holding the same track are still unequal.
 */
package com.vk.music.player

import com.vk.core.serialize.Serializer
import com.vk.dto.music.MusicTrack
import java.util.UUID

data class PlayerTrack(var position: Int = 0,
                       val uuid: String,
                       var musicTrack: MusicTrack?): Serializer.StreamParcelableAdapter() {

    constructor(position: Int,
                track: MusicTrack?): this(position, UUID.randomUUID().toString(), track)

    constructor(track: MusicTrack?): this(0, UUID.randomUUID().toString(), track)

    /**
     * Reads position, uuid, then track, the order serializeTo writes them, so the two must change
     * together; a null uuid throws here.
     */
    constructor(s: Serializer): this(s.readInt(), s.readString()!!, s.readStreamParcelable(MusicTrack::class.java.classLoader))

    override fun serializeTo(s: Serializer) {
        s.writeInt(position)
        s.writeString(uuid)
        s.writeStreamParcelable(musicTrack)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<PlayerTrack> = object : Serializer.Creator<PlayerTrack>() {
            override fun createFromSerializer(s: Serializer): PlayerTrack = PlayerTrack(s)

            override fun newArray(size: Int): Array<PlayerTrack?> = arrayOfNulls(size)
        }

    }
}
