/*
 * Builds a music tile from a JSON object or from a Serializer stream, and writes it back to a
 * stream. Texts that are absent become empty strings. In the stream, the optional meta is
 * flattened into a nullable image type and a verified flag. CREATOR rebuilds the meta from those
 * two values when it reads the tile.
 */
package com.vk.dto.music

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import org.json.JSONObject

/**
 * A tile of the music sections (an artist, a genre, a notice): its picture, texts and the link a
 * tap opens.
 */
class CustomImage(
    var title: String = "",
    var subtitle: String = "",
    var url: String = "",
    var image: Image? = null,
    var meta: Meta? = null
) : Serializer.StreamParcelableAdapter() {

    /** How the tile's picture is shaped (the server's image_type) and whether it is verified. */
    class Meta(val imageType: String?, val isVerified: Boolean)

    constructor(json: JSONObject) : this(
        json.optString("title"),
        json.optString("subtitle"),
        json.optString("url"),
        json.optJSONArray("image")?.let { Image(it, null) },
        json.optJSONObject("meta")?.let { Meta(it.optString("image_type", null), it.optBoolean("is_verified")) }
    )

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(subtitle)
        s.writeString(url)
        s.writeStreamParcelable(image)
        // A null meta is written as a null type and false, which CREATOR turns back into a null
        // meta.
        s.writeString(meta?.imageType)
        s.writeBoolean(meta?.isVerified ?: false)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<CustomImage>() {
            override fun createFromSerializer(s: Serializer): CustomImage {
                val image = CustomImage(s.readString() ?: "", s.readString() ?: "", s.readString() ?: "",
                    s.readStreamParcelable(Image::class.java.classLoader))
                val type = s.readString()
                val verified = s.readBoolean()
                // Example: a null type with false gives a null meta, while a null type with true
                // comes back as Meta(null, true); so a meta that held a null type and false is
                // read back as null.
                image.meta = if (type != null || verified) Meta(type, verified) else null
                return image
            }

            override fun newArray(size: Int) = arrayOfNulls<CustomImage>(size)
        }
    }
}
