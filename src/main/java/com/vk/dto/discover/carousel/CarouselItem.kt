/*
 * Builds a card from server JSON and takes the widest of its images as the picture.
 */
package com.vk.dto.discover.carousel

import com.vk.dto.common.ButtonAction
import org.json.JSONObject

/** One card of a carousel: an app or a game, its picture, name and line under it, and what a tap opens. */
class CarouselItem(
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val action: ButtonAction?
) {
    companion object {
        /** The server's item ({title, subtitle, image: [{url, width}], action: {type, url}}). */
        @JvmStatic
        fun parse(json: JSONObject): CarouselItem {
            val images = json.optJSONArray("image")
            var url: String? = null
            var width = 0
            // The first image always sets url, and a later one replaces it only if strictly wider.
            // Widths 100, 300, 200 pick the 300 one; on a tie the earlier image wins.
            for (i in 0 until (images?.length() ?: 0)) {
                val image = images!!.getJSONObject(i)
                if (url == null || image.optInt("width") > width) {
                    url = image.optString("url")
                    width = image.optInt("width")
                }
            }
            // A missing action object gives a null action without calling ButtonAction.parse.
            return CarouselItem(
                json.optString("title", null), json.optString("subtitle", null), url,
                json.optJSONObject("action")?.let { ButtonAction.parse(it) }
            )
        }
    }
}
