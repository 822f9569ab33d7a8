/*
 * Models an artist attachment that can be written to a Serializer stream and rebuilt from it.
 * serializeTo writes seven fields in a fixed order, and the private Serializer constructor reads
 * them back in that same order; CREATOR is the entry point that calls that constructor. copy()
 * goes through the copy constructor, which passes the same images reference to the new object.
 * equals and hashCode both use all seven fields, while toString shows only four. As a preview
 * source it exposes the artist images only as the fallback preview.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

class AttachArtist(
        val artistId: String = "",
        val name: String = "",
        val images: ImageList = ImageList(),
        val isEnabled: Boolean = false,
        override val ownerId: Int = 0,
        override var localId: Int = 0,
        override var syncState: AttachSyncState = AttachSyncState.DONE) : Attach, WithPreview {

    /**
     * The link is built from artistId alone; name and ownerId play no part.
     */
    override val title: String
        get() = "https://vk.com/artist/$artistId"

    /**
     * Reads must follow the exact order of serializeTo; the !! makes a null string or image list
     * throw here instead of building a half-filled object.
     */
    private constructor(serializer: Serializer) : this(
            serializer.readString()!!,
            serializer.readString()!!,
            serializer.readStreamParcelable(ImageList::class.java.classLoader)!!,
            serializer.readBoolean(),
            serializer.readInt(),
            serializer.readInt(),
            AttachSyncState.fromInt(serializer.readInt()))

    constructor(artist: AttachArtist) : this(
            artist.artistId,
            artist.name,
            artist.images,
            artist.isEnabled,
            artist.ownerId,
            artist.localId,
            artist.syncState)

    /**
     * Keep this order in step with the private constructor, or every later field is read into the
     * wrong slot.
     */
    override fun serializeTo(s: Serializer) {
        s.writeString(artistId)
        s.writeString(name)
        s.writeStreamParcelable(images)
        s.writeBoolean(isEnabled)
        s.writeInt(ownerId)
        s.writeInt(localId)
        // Sync state travels as its int form and is rebuilt with AttachSyncState.fromInt.
        s.writeInt(syncState.toInt())
    }

    override fun copy() = AttachArtist(this)

    /**
     * Unlike AttachAudio, this uses an is-check, so an instance of a subclass can compare equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is AttachArtist) {
            return false
        }

        if (localId != o.localId) {
            return false
        }
        if (syncState != o.syncState) {
            return false
        }
        if (artistId != o.artistId) {
            return false
        }
        if (ownerId != o.ownerId) {
            return false
        }
        if (name != o.name) {
            return false
        }
        if (images != o.images) {
            return false
        }
        if (isEnabled != o.isEnabled) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + artistId.hashCode()
        result = 31 * result + ownerId
        result = 31 * result + name.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + isEnabled.hashCode()
        return result
    }

    override fun toString() = "AttachArtist(localId=$localId, syncState=$syncState, id=$artistId, ownerId=$ownerId)"

    /**
     * Builds a new ImageList from images on each read.
     */
    override val fallbackPreview: ImageList get() = ImageList(images)

    /**
     * Always a new, empty list, so primary preview carries no images.
     */
    override val primaryPreview: ImageList get() = ImageList()

    companion object {
        @JvmField val CREATOR: Serializer.Creator<AttachArtist> = object : Serializer.Creator<AttachArtist>() {
            override fun createFromSerializer(s: Serializer): AttachArtist {
                return AttachArtist(s)
            }

            override fun newArray(size: Int): Array<AttachArtist?> = arrayOfNulls(size)
        }
    }
}
