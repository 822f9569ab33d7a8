/*
 * Keeps a picture's renditions sorted by width, so that getImageByWidth can take the first one
 * wide enough and otherwise the last; parse builds it from a JSON array.
 */
package com.vk.dto.common

import org.json.JSONArray

/** A picture in several sizes (the API's list of {url, width, height}), smallest first. */
class NotificationImage(imageInfos: List<ImageInfo>) {

    class ImageInfo(val url: String?, val width: Int, val height: Int)

    /**
     * Sorted once, here: widths 800, 200 and 400 become 200, 400 and 800, and asking for 300 then
     * gives 400.
     */
    val imageInfos: List<ImageInfo> = imageInfos.sortedBy { it.width }

    /** The smallest picture at least [width] px wide, else the largest. */
    fun getImageByWidth(width: Int): ImageInfo? = imageInfos.firstOrNull { it.width >= width } ?: imageInfos.lastOrNull()

    companion object {
        @JvmStatic
        fun parse(json: JSONArray?): NotificationImage? {
            json ?: return null
            return NotificationImage((0 until json.length()).map {
                val o = json.getJSONObject(it)
                // An empty or missing url becomes null.
                ImageInfo(o.optString("url").takeIf { url -> url.isNotEmpty() }, o.optInt("width"), o.optInt("height"))
            })
        }
    }
}
