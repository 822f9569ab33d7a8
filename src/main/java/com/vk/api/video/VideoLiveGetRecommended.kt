/*
 * Builds a request from optional filters and returns recommended live videos, each wrapped in a
 * VideoOwner with its user or group attached. Parsing first indexes profiles and groups with the
 * companion helpers, which VideoGetComments also uses. For each video, the sign of its owner id
 * decides which map to consult, and the owner's name and photo are copied onto the video.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile
import com.vk.dto.video.VideoOwner
import org.json.JSONObject

/**
 * video.liveGetRecommended: the lives going on now that the live screen recommends, extended (each
 * with its owner, a user or a community); [query] narrows them by title, the place ([lat], [lon]) and
 * [params] (the stream type) are passed as the screen has them.
 */
class VideoLiveGetRecommended(query: String?, lat: String?, lon: String?, params: JSONObject?) :
    ApiRequest<List<VideoOwner>>("video.liveGetRecommended") {

    init {
        query?.let { param("q", it) }
        lat?.let { param("latitude", it) }
        lon?.let { param("longitude", it) }
        // Every key of params goes out as its own parameter with its value as a string, so a
        // nested object is sent as its JSON text.
        params?.keys()?.forEach { key -> param(key, params.optString(key)) }
        param("extended", true)
    }

    override fun parse(response: JSONObject): List<VideoOwner> {
        val json = response.getJSONObject("response")
        val users = parseUsers(json)
        val groups = parseGroups(json)
        val items = json.optJSONArray("items") ?: return emptyList()
        return (0 until items.length()).map { i ->
            val video = VideoFile(items.getJSONObject(i))
            VideoOwner(video, video.videoId, video.ownerId).apply {
                if (video.ownerId > 0) {
                    user = users[video.ownerId]
                    video.ownerName = user?.fullName
                    video.ownerPhoto = user?.photo
                } else {
                    // Groups are keyed by positive id, so the negative owner id is negated; an
                    // owner missing from its map leaves the name and photo null.
                    group = groups[-video.ownerId]
                    video.ownerName = group?.name
                    video.ownerPhoto = group?.photo
                }
            }
        }
    }

    companion object {
        /** The extended answer's users (`profiles`) by id. */
        internal fun parseUsers(json: JSONObject): HashMap<Int, UserProfile> {
            val users = HashMap<Int, UserProfile>()
            json.optJSONArray("profiles")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val u = arr.getJSONObject(i)
                    // A repeated id keeps the last profile, and an entry without an id lands under
                    // 0.
                    users[u.optInt("id")] = UserProfile(u)
                }
            }
            return users
        }

        /** The extended answer's communities (`groups`) by id. */
        internal fun parseGroups(json: JSONObject): HashMap<Int, Group> {
            val groups = HashMap<Int, Group>()
            json.optJSONArray("groups")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val g = arr.getJSONObject(i)
                    // Keyed by the positive community id, unlike the signed keys used in
                    // VideoDiscover.
                    groups[g.optInt("id")] = Group().apply {
                        id = g.optInt("id")
                        name = g.optString("name")
                        photo = g.optString("photo_100", null)
                    }
                }
            }
            return groups
        }
    }
}
