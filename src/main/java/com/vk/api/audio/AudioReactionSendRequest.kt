/*
 * Sends a reaction to an audio at a position in seconds, passed as its decimal string. parse gives
 * true only when the response is exactly 1, and a non-integer response throws from getInt.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** audio.sendReaction: the user's reaction ("like") to the audio at a second of it. */
class AudioReactionSendRequest(userId: Int, audioId: String, reaction: String, second: Long) : ApiRequest<Boolean>("audio.sendReaction") {
    init {
        param("user_id", userId)
        param("audio_id", audioId)
        param("reaction", reaction)
        param("position", second.toString())
    }

    override fun parse(response: JSONObject): Boolean = response.getInt("response") == 1
}
