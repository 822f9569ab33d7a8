/*
 * Requests the newest comments with descending sort and extended data and turns them into live
 * chat events. Authors are looked up in maps built by the shared user and group parsers of
 * VideoLiveGetRecommended.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.live.LiveEventModel
import org.json.JSONObject

/**
 * video.getComments of a video, extended: the latest [count] comments, oldest first, as the live
 * chat's events, each with its author (a user, or a community for a negative from_id).
 */
class VideoGetComments(private val ownerId: Int, private val videoId: Int, count: Int) :
    ApiRequest<ArrayList<LiveEventModel>>("video.getComments") {

    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("count", count)
        param("sort", "desc")
        param("extended", true)
    }

    override fun parse(response: JSONObject): ArrayList<LiveEventModel> {
        val json = response.getJSONObject("response")
        val users = VideoLiveGetRecommended.parseUsers(json)
        val groups = VideoLiveGetRecommended.parseGroups(json)
        val items = json.optJSONArray("items") ?: return ArrayList()
        val result = ArrayList<LiveEventModel>()
        // Walking the newest-first list from its end puts the oldest comment first in the result.
        for (i in items.length() - 1 downTo 0) {
            val c = items.getJSONObject(i)
            val from = c.optInt("from_id")
            // A user author is found in users by from_id; for a negative from_id the group is
            // found by its positive id (-5 finds group 5), and the date goes from seconds to
            // milliseconds.
            result.add(LiveEventModel(c.optString("text"), c.optInt("id"), users[from], if (from < 0) groups[-from] else null,
                ownerId, videoId, c.optLong("date") * 1000))
        }
        return result
    }
}
