/*
 * Sends owner, video and target ids, plus track_code through setTrackCode; success means response
 * equals exactly 1, and anything else yields false.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** video.delete: takes the video out of targetId's videos (deletes it when targetId owns it). */
class VideoDelete(ownerId: Int, videoId: Int, targetId: Int) : ApiRequest<Boolean>("video.delete") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("target_id", targetId)
    }

    fun setTrackCode(trackCode: String?) = param("track_code", trackCode)

    override fun parse(response: JSONObject) = response.optInt("response") == 1
}
