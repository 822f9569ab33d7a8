/*
 * Sends the live's video and owner ids and returns the url string from response; a missing url
 * makes getString throw.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** video.getLongPollServer of a live: the address its events (new comments) are polled from; it carries the ts to ask from. */
class VideoGetLongPollServer(videoId: Int, ownerId: Int) : ApiRequest<String>("video.getLongPollServer") {
    init {
        param("video_id", videoId)
        param("owner_id", ownerId)
    }

    override fun parse(response: JSONObject): String = response.getJSONObject("response").getString("url")
}
