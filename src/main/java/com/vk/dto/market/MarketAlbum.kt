package com.vk.dto.market

import com.vk.dto.photo.Photo
import org.json.JSONObject

/** A shop's collection of goods: its cover photo, title and number of goods. */
class MarketAlbum(
    @JvmField val id: Int,
    @JvmField val ownerId: Int,
    @JvmField val title: String?,
    @JvmField val count: Int,
    @JvmField val photo: Photo
) {
    /** The server's market_album object ({id, owner_id, title, count, photo}). */
    constructor(json: JSONObject) : this(
        json.optInt("id"), json.optInt("owner_id"), json.optString("title", null), json.optInt("count"),
        json.optJSONObject("photo")?.let { Photo(it) } ?: Photo(0, 0, com.vk.dto.common.Image(ArrayList()))
    )
}
