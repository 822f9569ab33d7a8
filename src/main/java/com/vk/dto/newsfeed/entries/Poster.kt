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
    /** The limits the poster editor works within, as the server sends them. */
    class Constants(val maxTextLength: Int = 160)
}
