/*
 * Holds music video metadata (subtitle, release date, explicit flag, genres, main and featured
 * artists) and converts it between three forms: a MusicVideoFile, a JSON object and a Serializer
 * stream. Each secondary constructor fills the same six fields from one source. serializeTo writes
 * the fields in the same order the Serializer constructor reads them, and CREATOR rebuilds
 * instances from a stream through that constructor. equals and hashCode compare all six fields by
 * value.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer
import com.vk.core.serialize.Serializer.StreamParcelableAdapter
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.data.JsonParser
import com.vk.dto.music.Artist
import com.vk.dto.music.Genre
import org.json.JSONObject

class MusicVideoParams(
    val subtitle: String? = "",
    val releaseDate: Long = 0L,
    val explicit: Boolean = false,
    val genres: List<Genre>? = null,
    val artists: List<Artist>? = null,
    val featArtists: List<Artist>? = null
): StreamParcelableAdapter() {

    constructor(file: MusicVideoFile): this(
        subtitle = file.subtitle,
        releaseDate = file.releaseDate,
        explicit = file.explicit,
        genres = file.genres,
        artists = file.artists,
        featArtists = file.featArtists
    )

    /**
     * Absent keys fall back to the opt* defaults of org.json: an empty subtitle, a release date of
     * 0 and false for explicit. The JSON key "main_artists" fills artists, and "featured_artists"
     * fills featArtists.
     */
    constructor(json: JSONObject): this(
        subtitle = json.optString("subtitle"),
        releaseDate = json.optLong("release_date"),
        explicit = json.optBoolean("is_explicit"),
        genres = JsonParser.parseList(json, "genres", Genre.PARSER),
        artists = JsonParser.parseList(json, "main_artists", Artist.PARSER),
        featArtists = JsonParser.parseList(json, "featured_artists", Artist.PARSER)
    )

    /**
     * Reads a string, a long, a boolean and then three lists, the same order serializeTo writes
     * them. Changing the order on only one side would misread data already written.
     */
    constructor(s: Serializer) : this(
        subtitle = s.readString(),
        releaseDate = s.readLong(),
        explicit = s.readBoolean(),
        genres = s.readStreamParcelableList(Genre::class.java.classLoader),
        artists = s.readStreamParcelableList(Artist::class.java.classLoader),
        featArtists = s.readStreamParcelableList(Artist::class.java.classLoader)
    )

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(subtitle)
        serializer.writeLong(releaseDate)
        serializer.writeBoolean(explicit)
        serializer.writeStreamParcelableList(genres)
        serializer.writeStreamParcelableList(artists)
        serializer.writeStreamParcelableList(featArtists)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MusicVideoParams) return false

        if (subtitle != other.subtitle) return false
        if (releaseDate != other.releaseDate) return false
        if (explicit != other.explicit) return false
        if (genres != other.genres) return false
        if (artists != other.artists) return false
        if (featArtists != other.featArtists) return false

        return true
    }

    /**
     * Folds the fields in the same order equals checks them, multiplying by 31 at each step. A
     * null field adds 0 and explicit adds 1 or 0, so equal instances always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = subtitle?.hashCode() ?: 0
        result = 31 * result + releaseDate.hashCode()
        result = 31 * result + (if (explicit) 1 else 0)
        result = 31 * result + (genres?.hashCode() ?: 0)
        result = 31 * result + (artists?.hashCode() ?: 0)
        result = 31 * result + (featArtists?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MusicVideoParams(subtitle=$subtitle, releaseDate=$releaseDate, explicit=$explicit, " +
                "genres=$genres, artists=$artists, featArtists=$featArtists)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MusicVideoParams> = object : Serializer.Creator<MusicVideoParams>() {
            override fun createFromSerializer(serializer: Serializer): MusicVideoParams = MusicVideoParams(serializer)

            override fun newArray(size: Int): Array<MusicVideoParams?> = arrayOfNulls(size)
        }
    }
}
