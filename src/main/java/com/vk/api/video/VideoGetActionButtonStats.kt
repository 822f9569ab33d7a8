/*
 * Requests action-button statistics and maps each element of the response array to Stats with
 * views, clicks and their ratio; with no array the result is an empty list.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** video.getActionButtonStats: how often the video's action link was shown and followed. */
class VideoGetActionButtonStats(ownerId: Int, videoId: Int) : ApiRequest<List<VideoGetActionButtonStats.Stats>>("video.getActionButtonStats") {

    class Stats(val views: Int, val clicks: Int, val clicksRatio: Float)

    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
    }

    override fun parse(response: JSONObject): List<Stats> {
        val items = response.optJSONArray("response") ?: return emptyList()
        return (0 until items.length()).map {
            val item = items.getJSONObject(it)
            val views = item.optInt("views")
            val clicks = item.optInt("clicks")
            // The ratio is 0 when there were no views, which avoids dividing by zero; 5 clicks
            // over 200 views gives 0.025.
            Stats(views, clicks, if (views > 0) clicks.toFloat() / views else 0f)
        }
    }
}
