/*
 * Keeps the playlists model's mutable state (flags, paging offset, next-page cursor, owner, loaded
 * playlists and tracks) in one object that can be written to a Serializer stream and rebuilt from
 * it. serializeTo writes the fields and the Serializer constructor reads them back in the same
 * fixed order. The companion CREATOR rebuilds instances through that constructor.
 */
package com.vk.music.playlist

import com.vk.core.serialize.Serializer
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistOwner

internal class MusicPlaylistsModelDataContainer(
        var editable: Boolean = false,
        var refreshing: Boolean = false,
        var loadingMore: Boolean = false,
        var fromCache: Boolean = false,
        var searchQuery: String? = null,
        var title: String? = null,
        var owner: PlaylistOwner? = null,
        var playlists: ArrayList<Playlist>? = null,
        var offset: Int = 0,
        var fromPlaylistId: Long = PlaylistsModel.UNKNOWN_FROM_PLAYLIST_PID,
        var tracks: List<MusicTrack>? = null
) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads positionally, matching serializeTo: four booleans, two strings, the owner, the
     * playlists list, the int offset, the long id, then the tracks. Adding or moving a field on
     * one side only shifts every later read.
     */
    constructor(serializer: Serializer) : this(
            serializer.readBoolean(),
            serializer.readBoolean(),
            serializer.readBoolean(),
            serializer.readBoolean(),
            serializer.readString(),
            serializer.readString(),
            serializer.readStreamParcelable<PlaylistOwner>(PlaylistOwner::class.java.classLoader),
            serializer.readArrayList(Playlist::class.java.classLoader),
            serializer.readInt(),
            serializer.readLong(),
            serializer.readArrayList(MusicTrack::class.java.classLoader)
    )

    override fun serializeTo(serializer: Serializer) {
        serializer.writeBoolean(editable)
        serializer.writeBoolean(refreshing)
        serializer.writeBoolean(loadingMore)
        serializer.writeBoolean(fromCache)
        serializer.writeString(searchQuery)
        serializer.writeString(title)
        serializer.writeStreamParcelable(owner)
        serializer.writeStreamParcelableList(playlists)
        serializer.writeInt(offset)
        serializer.writeLong(fromPlaylistId)
        serializer.writeStreamParcelableList(tracks)
    }

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<MusicPlaylistsModelDataContainer>() {
            override fun createFromSerializer(s: Serializer): MusicPlaylistsModelDataContainer {
                return MusicPlaylistsModelDataContainer(s)
            }
            override fun newArray(size: Int): Array<MusicPlaylistsModelDataContainer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
