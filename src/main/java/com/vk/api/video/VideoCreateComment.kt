/*
 * from_group is sent only when true, so a user's comment carries no such parameter; parse returns
 * the response id, or 0 when it is absent.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** video.createComment: a comment on a video (on behalf of its community with fromGroup); answers the comment's id. */
class VideoCreateComment(ownerId: Int, videoId: Int, message: String, fromGroup: Boolean) : ApiRequest<Int>("video.createComment") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("message", message)
        if (fromGroup) param("from_group", true)
    }

    override fun parse(response: JSONObject) = response.optInt("response")
}
