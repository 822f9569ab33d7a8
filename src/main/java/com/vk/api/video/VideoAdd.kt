/*
 * setTrackCode can add track_code after construction; parse returns response as an int, or 0 when
 * it is missing or not a number.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** video.add: adds another's video to the user's videos; ref and source tell where from. Answers 1 when added. */
class VideoAdd(ownerId: Int, videoId: Int, ref: String?, source: String?) : ApiRequest<Int>("video.add") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("ref", ref)
        param("source", source)
    }

    fun setTrackCode(trackCode: String?) = param("track_code", trackCode)

    override fun parse(response: JSONObject) = response.optInt("response")
}
