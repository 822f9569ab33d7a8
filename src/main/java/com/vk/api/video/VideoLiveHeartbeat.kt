/*
 * Reports that the viewer is still watching the live and fills a new LiveSpectators from the
 * answer. Numeric fields default to 0 when absent. The users id array is appended to userIds, and
 * the profiles array to userProfiles.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.live.LiveSpectators
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * video.liveHeartbeat: the viewer is still watching the live; answers who watches it now (the
 * live's status, how long it has run in seconds, the viewers now and in all, the votes given, and
 * some of those who watch now with their profiles).
 */
class VideoLiveHeartbeat(ownerId: Int, videoId: Int) : ApiRequest<LiveSpectators>("video.liveHeartbeat") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
    }

    override fun parse(response: JSONObject): LiveSpectators {
        val json = response.getJSONObject("response")
        return LiveSpectators().apply {
            status = json.optInt("status")
            time = json.optInt("time")
            currentViewers = json.optInt("spectators")
            // Here the total comes from total_count, not from count as in VideoLiveGetSpectators,
            // though both fill the same totalCount field.
            totalCount = json.optInt("total_count")
            votesCount = json.optInt("votes")
            json.optJSONArray("users")?.let { ids -> for (i in 0 until ids.length()) userIds.add(ids.getInt(i)) }
            json.optJSONArray("profiles")?.let { users -> for (i in 0 until users.length()) userProfiles.add(UserProfile(users.getJSONObject(i))) }
        }
    }
}
