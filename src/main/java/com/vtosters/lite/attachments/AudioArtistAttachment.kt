/*
 * Wraps an artist as an attachment and converts the artist's image into a Thumb by filling a JSON
 * object with photo_<width> keys.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.music.Artist
import com.vk.dto.music.Thumb
import org.json.JSONObject

/** A musician's page attached to a post. */
class AudioArtistAttachment(@JvmField val artist: Artist) : Attachment() {

    /** The artist's photo in a cover's sizes (null: the artist has none). */
    val thumb: Thumb?
        get() = artist.image?.let { image ->
            Thumb(JSONObject().apply {
                // Each fixed width becomes a key such as photo_300. Widths for which
                // getImageByWidth gives no URL are left out.
                for (width in intArrayOf(34, 68, 135, 270, 300, 600, 1200)) {
                    image.getImageByWidth(width)?.url?.let { put("photo_$width", it) }
                }
            })
        }
}
