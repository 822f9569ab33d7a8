package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.group.Group
import com.vk.dto.live.LiveEventModel
import com.vk.dto.user.UserProfile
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
        val users = HashMap<Int, UserProfile>()
        json.optJSONArray("profiles")?.let { arr ->
            for (i in 0 until arr.length()) {
                val u = arr.getJSONObject(i)
                users[u.optInt("id")] = UserProfile(u.optInt("id")).apply {
                    firstName = u.optString("first_name")
                    lastName = u.optString("last_name")
                    fullName = "$firstName $lastName".trim()
                    photo = u.optString("photo_100", null)
                }
            }
        }
        val groups = HashMap<Int, Group>()
        json.optJSONArray("groups")?.let { arr ->
            for (i in 0 until arr.length()) {
                val g = arr.getJSONObject(i)
                groups[g.optInt("id")] = Group().apply {
                    id = g.optInt("id")
                    name = g.optString("name")
                    photo = g.optString("photo_100", null)
                }
            }
        }
        val items = json.optJSONArray("items") ?: return ArrayList()
        val result = ArrayList<LiveEventModel>()
        for (i in items.length() - 1 downTo 0) {
            val c = items.getJSONObject(i)
            val from = c.optInt("from_id")
            result.add(LiveEventModel(c.optString("text"), c.optInt("id"), users[from], if (from < 0) groups[-from] else null,
                ownerId, videoId, c.optLong("date") * 1000))
        }
        return result
    }
}
