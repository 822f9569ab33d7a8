/*
 * Describes a poster background: its id, its owner, text and main colors, and optional preview,
 * back and front images. It can be built from server JSON with parse or restored through
 * Serializer. Two backgrounds are equal when their id and ownerId match, whatever their colors or
 * images.
 */
package com.vk.newsfeed.posting.dto

import android.graphics.Color
import androidx.annotation.ColorInt
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import org.json.JSONObject
import java.util.Objects

class PosterBackground(
    val id: Int,
    val ownerId: Int,
    @ColorInt val textColor: Int,
    @ColorInt val mainColor: Int,
    val previewImage: Image?,
    val backImage: Image?,
    val frontImage: Image?,
    val backgroundName: String? = null
) : Serializer.StreamParcelableAdapter() {

    /**
     * The field order here is the read order in CREATOR and must stay in step with it.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeInt(textColor)
        s.writeInt(mainColor)
        s.writeStreamParcelable(previewImage)
        s.writeStreamParcelable(backImage)
        s.writeStreamParcelable(frontImage)
        s.writeString(backgroundName)
    }

    /**
     * Only id and ownerId count, so equal backgrounds can have different colors or images;
     * hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        return other is PosterBackground && id == other.id && ownerId == other.ownerId
    }

    override fun hashCode(): Int {
        return Objects.hash(id, ownerId)
    }

    val isDefault: Boolean
        get() = id == -2 || ownerId == -3 || ownerId != 0

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PosterBackground>() {
            override fun createFromSerializer(s: Serializer): PosterBackground {
                return PosterBackground(
                    id = s.readInt(),
                    ownerId = s.readInt(),
                    textColor = s.readInt(),
                    mainColor = s.readInt(),
                    previewImage = s.readStreamParcelable(Image::class.java.classLoader),
                    backImage = s.readStreamParcelable(Image::class.java.classLoader),
                    frontImage = s.readStreamParcelable(Image::class.java.classLoader),
                    backgroundName = s.readString(),
                )
            }

            override fun newArray(i: Int): Array<PosterBackground?> {
                return arrayOfNulls(i)
            }
        }

        //for default background
        val DEFAULT = PosterBackground(
            id = 0,
            ownerId = 0,
            textColor = Color.BLACK,
            mainColor = Color.WHITE,
            previewImage = null,
            backImage = null,
            frontImage = null,
        )

        /**
         * Returns null only when "id" is missing or not an int; every background it builds has
         * ownerId 0.
         */
        fun parse(json: JSONObject, ref: String?): PosterBackground? {
            val id = try {
                json.getInt("id")
            } catch (ignore: Exception) {
                return null
            }
            // The hex values from JSON get a "#" prefix. Color.parseColor throws
            // IllegalArgumentException on text it can't read, and only the id read above is
            // wrapped in try.
            val mainColor = Color.parseColor("#" + json.optString("main_color"))
            val textColor = Color.parseColor("#" + json.optString("text_color"))
            val prevImageJson = json.optJSONArray("preview")
            val previewImage = prevImageJson?.let { Image(it, ref) }
            val urlsJson = json.optJSONObject("urls")
            val backImage = urlsJson?.let {
                // The "back" key wins when it is present. If "back" exists but is not an array,
                // backImage is null and "main" is not tried.
                val backImageJson = if (urlsJson.has("back")) {
                    urlsJson.optJSONArray("back")
                } else {
                    urlsJson.optJSONArray("main")
                }
                backImageJson?.let { Image(it, ref) }
            }
            val frontImage = urlsJson?.optJSONArray("front")?.let {
                Image(it, ref)
            }
            // optString returns "" for a missing key, so the name is never null on this path.
            val name = json.optString("background_name")
            return PosterBackground(
                id, 0, textColor, mainColor,
                previewImage, backImage, frontImage, name
            )
        }
    }
}
