/*
 * Sends the chosen answer of the feed's feedback poll with its track code; the result is true only
 * when the server answers 1.
 */
package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends one answer of the feed's feedback poll. */
class NewsfeedSendPollFeedback(answerId: Int, trackCode: String?) : ApiRequest<Boolean>("newsfeed.sendPollFeedback") {
    init {
        param("answer_id", answerId)
        param("track_code", trackCode)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
