/*
 * Sends a friend request with an optional text and returns the server's integer code.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * friends.add: a friend request to the user (or the acceptance of his), with a message; from a
 * video, the source and the video it came from. Answers 1 (request sent), 2 (accepted) or 4 (sent again).
 */
class FriendsAdd @JvmOverloads constructor(
    userId: Int,
    text: String?,
    source: Int = 0,
    videoOwnerId: Int = 0,
    videoId: Int = 0
) : ApiRequest<Int>("friends.add") {
    init {
        param("user_id", userId)
        param("text", text)
        // A source of 0, the default, leaves source out of the call.
        if (source != 0) param("source", source)
        // The video pair is sent only with a nonzero videoId, so a video owner without a video id
        // is dropped.
        if (videoId != 0) {
            param("video_owner_id", videoOwnerId)
            param("video_id", videoId)
        }
    }

    override fun parse(response: JSONObject): Int = response.getInt("response")
}
