/*
 * Describes a mini app, read from the server's JSON or from a Serializer stream. The JSON
 * constructor requires id, since getInt throws when it is absent, and reads the icon sizes into an
 * Image. It then sets ownerId, which serializeTo does not write, so a copy read back by CREATOR
 * has ownerId 0.
 */
package com.vk.dto.common.data

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import org.json.JSONObject

/** A mini app or game: its id, title, icon sizes and the track code its clicks are reported with. */
class ApiApplication(
    @JvmField val id: Int,
    @JvmField val title: String,
    @JvmField val icon: Image,
    @JvmField val trackCode: String?
) : Serializer.StreamParcelableAdapter() {

    /**
     * A missing icons array gives an Image with no sizes, and an empty or missing track_code
     * becomes null.
     */
    constructor(json: JSONObject) : this(
        json.getInt("id"),
        json.optString("title"),
        Image(json.optJSONArray("icons") ?: org.json.JSONArray(), null),
        json.optString("track_code").takeIf { it.isNotEmpty() }
    ) {
        ownerId = json.optInt("author_owner_id")
    }

    /** The community of the app (a game's page shows its wall); 0: none named. */
    @JvmField
    var ownerId: Int = 0

    /** The address of the icon closest to [size] pixels wide. */
    fun getIconUrl(size: Int): String? = icon.getImageByWidth(size)?.url

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(title)
        s.writeStreamParcelable(icon)
        s.writeString(trackCode)
    }

    /**
     * Compares id, title and trackCode but not icon or ownerId; hashCode uses id alone, which
     * stays consistent with this.
     */
    override fun equals(other: Any?) = this === other || other is ApiApplication && id == other.id &&
            title == other.title && trackCode == other.trackCode

    override fun hashCode() = id

    override fun toString() = "ApiApplication(id=$id, title=$title)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ApiApplication>() {
            override fun createFromSerializer(s: Serializer) = ApiApplication(
                s.readInt(), s.readString() ?: "",
                s.readStreamParcelable<Image>(Image::class.java.classLoader)!!, s.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<ApiApplication>(size)
        }
    }
}
