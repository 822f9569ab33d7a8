/*
 * Fills a new LiveSpectators with the total taken from count and appends every id in items to its
 * userIds; other fields are left alone, and with no items no ids are added.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.live.LiveSpectators
import org.json.JSONObject

/** video.liveGetSpectators: who came to a live (at most [count] of them, ids) and how many came in all. */
class VideoLiveGetSpectators(videoId: Int, ownerId: Int, count: Int) : ApiRequest<LiveSpectators>("video.liveGetSpectators") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("count", count)
    }

    override fun parse(response: JSONObject): LiveSpectators {
        val json = response.getJSONObject("response")
        return LiveSpectators().apply {
            totalCount = json.optInt("count")
            json.optJSONArray("items")?.let { ids -> for (i in 0 until ids.length()) userIds.add(ids.getInt(i)) }
        }
    }
}
