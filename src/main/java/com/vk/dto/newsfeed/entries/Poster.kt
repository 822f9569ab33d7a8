/*
 * Builds a post's background card from the server's JSON. parse reads the ids, the font name, the
 * images and two hex colours, always passes 0 for textPosition, and then sets the changeable color
 * field on the new object. A font name that is absent or empty becomes null, and without "images"
 * baseImage is null.
 */
package com.vk.dto.newsfeed.entries

import com.vk.dto.common.Image

/** The background card of a post with a poster. */
class Poster(
    val backgroundId: Int = 0,
    val ownerId: Int = 0,
    val textColor: Int = 0,
    val textPosition: Int = 0,
    val baseImage: Image? = null,
    val fontName: String? = null
) {
    companion object {
        /** The server's poster: {id, owner_id, main_color, text_color ("RRGGBB"), images?}. */
        @JvmStatic
        fun parse(json: org.json.JSONObject) = Poster(
            json.optInt("id"), json.optInt("owner_id"),
            parseColor(json.optString("text_color")), 0,
            json.optJSONArray("images")?.let { Image(it, null) },
            json.optString("font_name").takeIf { it.isNotEmpty() }
        ).also { it.color = parseColor(json.optString("main_color")) }

        /**
         * Parses the hex digits and adds a full alpha byte. Example: "ff8800" gives 0xFFFF8800,
         * while "" or text that is not hex gives opaque black, 0xFF000000.
         */
        private fun parseColor(rgb: String): Int =
            rgb.toLongOrNull(16)?.let { (0xFF000000 or it).toInt() } ?: 0xFF000000.toInt()
    }

    /** The card's colour (shown where it has no image). */
    var color: Int = 0

    /** The limits the poster editor works within, as the server sends them. */
    class Constants(val maxTextLength: Int = 160)
}
