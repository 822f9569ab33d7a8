/*
 * Wraps a music playlist as a message attachment, exposing its title, track count, images and a
 * link-style title, and supplying the preview images for the WithPreview contract. The owner id
 * and id default to the playlist's own values but are stored and serialized as separate fields.
 * serializeTo and the Serializer constructor must use the same field order, and CREATOR is the
 * entry point that calls that constructor.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.dto.music.Playlist
import com.vk.im.engine.models.ImageList

class AttachPlaylist(
    val playlist: Playlist,
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override val ownerId: Int = playlist.ownerId,
    override val id: Int = playlist.id
) : AttachWithId, WithPreview {

    val playlistTitle: String
        get() = playlist.title ?: ""

    val count: Int
        get() = playlist.tracksCount

    /**
     * Takes the 300 variant of each thumb; mapNotNull drops thumbs that return no URL for that
     * size.
     */
    val thumbImages: ImageList
        get() = ImageList.from(playlist.thumbs?.mapNotNull { it.getUrl(300) })

    val coverImages: ImageList
        get() = ImageList.from(playlist.covers)

    val artist: String
        get() = playlist.artist ?: ""

    val type: Int
        get() = playlist.type

    val isAlbum: Boolean
        get() = type == 1

    /**
     * The primary preview is always empty, so callers relying on WithPreview only get images from
     * the fallback, which wraps the covers.
     */
    override val primaryPreview: ImageList
        get() = ImageList()

    override val fallbackPreview: ImageList
        get() = ImageList(coverImages)

    /**
     * Example: ownerId 5, id 7 and title "Mix" yield the fixed prefix with 5, then the fixed query
     * part with 5_7, then /Mix. An empty title leaves the string ending in a slash.
     */
    override val title: String
        get() {
            val sb = StringBuilder()
            sb.append("https://vk.com/audios").append(ownerId)
            sb.append("?z=audio_playlist").append(ownerId).append("_").append(id)
            sb.append("/").append(playlistTitle)
            return sb.toString()
        }

    /**
     * Only the playlist is carried over: the copy gets localId 0, sync state DONE, and owner id
     * and id taken from the playlist, not from other.
     */
    constructor(other: AttachPlaylist) : this(playlist = other.playlist, localId = 0)

    /**
     * Kotlin evaluates named arguments in the order they are written here, so the reads run as
     * playlist, localId, syncState, id, ownerId, matching serializeTo. A null playlist in the
     * stream throws.
     */
    private constructor(s: Serializer) : this(
        playlist = s.readStreamParcelable(Playlist::class.java.classLoader)!!, localId = s.readInt(),
        syncState = AttachSyncState.fromInt(s.readInt()), id = s.readInt(), ownerId = s.readInt()
    )

    override fun copy(): AttachPlaylist {
        return AttachPlaylist(this)
    }

    /**
     * Compares the same five fields that hashCode mixes, which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachPlaylist) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (ownerId != other.ownerId) return false
        return playlist == other.playlist
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + ownerId
        result = 31 * result + playlist.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachPlaylist(localId=$localId, syncState=$syncState, id=$id, ownerId=$ownerId, type=$type, count=$count)"
    }

    /**
     * The write order is a contract with the Serializer constructor; changing one without the
     * other misreads every later field.
     */
    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(playlist)
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachPlaylist> = object : Serializer.Creator<AttachPlaylist>() {
            override fun createFromSerializer(s: Serializer): AttachPlaylist? {
                return AttachPlaylist(s)
            }

            override fun newArray(size: Int): Array<AttachPlaylist?> {
                return arrayOfNulls(size)
            }
        }
    }
}
