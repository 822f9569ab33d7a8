package com.vk.dto.photo

import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import org.json.JSONObject

/** A photo of the server: its ids and the sizes it is stored in. */
class Photo(@JvmField val id: Int, @JvmField val ownerId: Int, @JvmField val image: Image) {

    /** The server's photo object: {id, owner_id, sizes: [{url, width, height, type}]}. */
    constructor(json: JSONObject) : this(
        json.optInt("id"), json.optInt("owner_id"),
        json.optJSONArray("sizes")?.let { Image(it, null) } ?: Image(ArrayList()))

    /** The sizes the photo is stored in. */
    val sizes: Image
        get() = image

    /** A photo shown under a warning cover (the server's "has_overlay"). */
    @JvmField
    var overlay: Boolean = false

    /** A badge shows on the photo's preview (none of the server's answers here sets one). */
    @JvmField
    var hasBadge: Boolean = false

    /** The smallest size at least [width] pixels wide, else the widest one. */
    fun getImageByWidth(width: Int): ImageSize? = image.getImageByWidth(width)
}
