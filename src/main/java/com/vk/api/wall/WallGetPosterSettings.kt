/*
 * Asks the server for poster settings and turns the reply's JSON into a PosterSettings. Each
 * element of the categories array goes through PosterConfigCategory.parse, and the text limit is
 * wrapped in Poster.Constants.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.entries.Poster
import com.vk.newsfeed.posting.dto.PosterConfigCategory
import com.vk.newsfeed.posting.dto.PosterSettings
import org.json.JSONObject

/**
 * wall.getPosterSettings: the backgrounds a post's poster can take, by category, and the length
 * limit of a poster's text.
 */
class WallGetPosterSettings : ApiRequest<PosterSettings>("wall.getPosterSettings") {

    override fun parse(response: JSONObject): PosterSettings {
        val json = response.getJSONObject("response")
        val items = json.optJSONArray("categories")
        // A reply with no categories array gives an empty list: the range is 0 until 0, so the !!
        // is never reached.
        val categories = (0 until (items?.length() ?: 0)).map { PosterConfigCategory.parse(items!!.getJSONObject(it), null) }
        // A reply without max_text_length falls back to 160.
        return PosterSettings(categories, Poster.Constants(json.optInt("max_text_length", 160)))
    }
}
