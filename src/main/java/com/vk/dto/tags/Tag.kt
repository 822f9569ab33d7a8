/*
 * Parses a tag and its link from API JSON; Tag reads its own id and hands the nested link object
 * to TagLink.
 */
package com.vk.dto.tags

import com.vk.dto.attachments.Product
import com.vk.dto.photo.Photo
import org.json.JSONObject

/** A mark on a photo or video that links it to something: for goods, a link with its product. */
class Tag(val id: Int, val link: TagLink) {

    enum class ContentType(val apiName: String) {
        PHOTO("photo"), VIDEO("video")
    }

    /**
     * A missing id gives 0, but a missing link object makes getJSONObject throw JSONException.
     */
    constructor(json: JSONObject) : this(json.optInt("id"), TagLink(json.getJSONObject("link")))
}

/** The link of a tag; [product] is null for a link that shows no good. */
class TagLink(val id: String, val title: String?, val photo: Photo?, val product: Product?, val isActive: Boolean) {
    /**
     * Missing fields give an empty id, a null title, a null photo and product, and isActive false.
     */
    constructor(json: JSONObject) : this(
        json.optString("id"),
        json.optString("title", null),
        json.optJSONObject("photo")?.let { Photo(it) },
        json.optJSONObject("product")?.let { Product(it) },
        json.optBoolean("is_active"))
}
