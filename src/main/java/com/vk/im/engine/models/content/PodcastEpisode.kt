/*
 * Holds one podcast episode's ids, artist, title, image and restriction data, and writes it to and
 * reads it from a Serializer stream. serializeTo writes the fields in a fixed order, and
 * CREATOR.createFromSerializer reads them back in that same order, so any new or moved field must
 * change in both places together. equals, hashCode and toString compare, hash and print the same
 * seven fields.
 */
package com.vk.im.engine.models.content

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image

class PodcastEpisode(
    val id: Int,
    val ownerId: Int,
    val artist: String,
    val title: String?,
    private val contentRestricted: Int,
    private val restrictionDescription: String?,
    val image: Image?,
    /** The episode is marked as meant for adults. */
    val isExplicit: Boolean = false
) : Serializer.StreamParcelableAdapter() {

    /**
     * Any non-zero code counts as restricted, so 1 or 2 both give true; only 0 gives false.
     */
    val isContentRestricted: Boolean
        get() = contentRestricted != 0

    /**
     * The write order here must match the read order in createFromSerializer exactly, since the
     * stream holds no field names.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(artist)
        s.writeString(title)
        s.writeInt(contentRestricted)
        s.writeString(restrictionDescription)
        s.writeStreamParcelable(image)
        // Written last, so it must also be read last.
        s.writeBoolean(isExplicit)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PodcastEpisode) {
            return false
        }

        return id == other.id &&
            ownerId == other.ownerId &&
            artist == other.artist &&
            title == other.title &&
            contentRestricted == other.contentRestricted &&
            restrictionDescription == other.restrictionDescription &&
            image == other.image
    }

    /**
     * Folds each field with the factor 31, the same fields equals compares, so equal episodes hash
     * equally; a null title, description or image adds 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + ownerId
        result = 31 * result + (artist.hashCode())
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + contentRestricted
        result = 31 * result + (restrictionDescription?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PodcastEpisode(id=$id, ownerId=$ownerId, artist=$artist, title=$title, " +
            "contentRestricted=$contentRestricted, restrictionDescription=$restrictionDescription, image=$image)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PodcastEpisode>() {
            override fun createFromSerializer(s: Serializer): PodcastEpisode {
                // The artist is read with !!, so a null string in the stream throws
                // NullPointerException instead of producing an episode without an artist.
                return PodcastEpisode(
                    id = s.readInt(),
                    ownerId = s.readInt(),
                    artist = s.readString()!!,
                    title = s.readString(),
                    contentRestricted = s.readInt(),
                    restrictionDescription = s.readString(),
                    image = s.readStreamParcelable(Image::class.java.classLoader),
                    isExplicit = s.readBoolean()
                )
            }

            // Returns an array of the requested size filled with nulls.
            override fun newArray(size: Int): Array<PodcastEpisode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
