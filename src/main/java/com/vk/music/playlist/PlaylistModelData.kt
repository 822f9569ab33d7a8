/*
 * Bundles a playlist with playback settings, paging values, a query and a track list so the whole
 * set can be written to a Serializer and rebuilt from one. serializeTo writes the fields in a
 * fixed order, and the Serializer constructor reads them back in that same order. CREATOR rebuilds
 * an instance by passing the Serializer to that constructor.
 */
package com.vk.music.playlist

import com.vk.core.serialize.Serializer
import com.vk.core.serialize.Serializer.StreamParcelableAdapter
import com.vk.core.serialize.Serializer.Creator
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist

class PlaylistModelData
    : StreamParcelableAdapter {
    var playlist: Playlist? = null
    var position: Int = 0
    var title: String? = null
    var shuffle: Boolean = true
    var offset: Int = 0
    var limit: Int = 0
    var query: String? = null
    var tracks: ArrayList<MusicTrack>? = null

    // Delegates with every default, so shuffle starts as true, the ints start at 0 and the
    // nullable fields start as null.
    constructor() : this(playlist = null)

    constructor(
        playlist: Playlist? = null,
        position: Int = 0,
        title: String? = null,
        shuffle: Boolean = true,
        offset: Int = 0,
        limit: Int = 0,
        query: String? = null,
        tracks: ArrayList<MusicTrack>? = null
    ) : super() {
        this.playlist = playlist
        this.position = position
        this.title = title
        this.shuffle = shuffle
        this.offset = offset
        this.limit = limit
        this.query = query
        this.tracks = tracks
    }

    // The reads must match serializeTo's write order exactly. Reordering or adding a field on only
    // one side shifts every later value into the wrong field.
    constructor(s: Serializer) : this(
        playlist = s.readStreamParcelable<Playlist>(Playlist::class.java.classLoader),
        position = s.readInt(),
        title = s.readString(),
        shuffle = s.readBoolean(),
        offset = s.readInt(),
        limit = s.readInt(),
        query = s.readString(),
        tracks = s.readArrayList(MusicTrack::class.java.classLoader)
    )

    // This write sequence is the stored format that the Serializer constructor reads back.
    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(playlist)
        s.writeInt(position)
        s.writeString(title)
        s.writeBoolean(shuffle)
        s.writeInt(offset)
        s.writeInt(limit)
        s.writeString(query)
        s.writeList(tracks)
    }

    companion object {

        @JvmField
        val CREATOR: Creator<PlaylistModelData> = object : Creator<PlaylistModelData>() {
            override fun createFromSerializer(s: Serializer): PlaylistModelData {
                return PlaylistModelData(s)
            }

            // The returned array is filled with nulls, with i slots.
            override fun newArray(i: Int): Array<PlaylistModelData?> {
                return arrayOfNulls(i)
            }
        }
    }
}
