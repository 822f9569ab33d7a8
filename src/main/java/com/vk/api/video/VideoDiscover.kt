/*
 * Requests one page of the discover feed with extended data and returns the parsed videos together
 * with a total. Parsing first builds a map from signed owner id to a name-and-photo pair, with
 * users positive and communities negated. It then builds each VideoFile and copies its owner's
 * name and photo from that map.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.common.VideoFile
import org.json.JSONObject

/**
 * video.getDiscover: the videos the vertical feed shows after a video (one page from [offset]),
 * with their owners' names and photos, and the count the server has.
 */
class VideoDiscover(ownerId: Int, videoId: Int, offset: Int, count: Int, source: String, playerType: String) :
    ApiRequest<Pair<List<VideoFile>, Int>>("video.getDiscover") {

    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("offset", offset)
        param("count", count)
        param("source", source)
        param("player_type", playerType)
        param("extended", true)
    }

    override fun parse(response: JSONObject): Pair<List<VideoFile>, Int> {
        val json = response.getJSONObject("response")
        val names = HashMap<Int, Pair<String, String?>>()
        json.optJSONArray("profiles")?.let { users ->
            for (i in 0 until users.length()) {
                val u = users.getJSONObject(i)
                // The name is first and last joined, then trimmed; the photo stays null when
                // photo_100 is missing.
                names[u.optInt("id")] = Pair((u.optString("first_name") + " " + u.optString("last_name")).trim(), u.optString("photo_100", null))
            }
        }
        json.optJSONArray("groups")?.let { groups ->
            for (i in 0 until groups.length()) {
                val g = groups.getJSONObject(i)
                names[-g.optInt("id")] = Pair(g.optString("name"), g.optString("photo_100", null))
            }
        }
        val items = json.optJSONArray("items")
        // Videos whose owner is absent from the map keep the owner fields as VideoFile(json) left
        // them.
        val videos = (0 until (items?.length() ?: 0)).map { i ->
            VideoFile(items!!.getJSONObject(i)).also { video ->
                names[video.ownerId]?.let { (name, photo) ->
                    video.ownerName = name
                    video.ownerPhoto = photo
                }
            }
        }
        // When count is missing, the page size stands in, e.g. 20 parsed videos gives 20.
        return Pair(videos, json.optInt("count", videos.size))
    }
}
