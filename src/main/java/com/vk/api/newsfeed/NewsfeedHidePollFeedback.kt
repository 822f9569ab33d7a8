package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Hides the feed's feedback poll block (the poll's id, the feed source it was shown in). */
class NewsfeedHidePollFeedback(pollId: Int?, sourceId: Int) : ApiRequest<Boolean>("newsfeed.hidePollFeedback") {
    init {
        if (pollId != null) param("poll_id", pollId)
        param("source_id", sourceId)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
