package com.vk.api.polls

import com.vk.api.base.ApiRequest
import com.vk.dto.polls.Poll
import org.json.JSONObject

/** polls.getById: a poll of a wall as the viewer sees it (its votes, his answers, whether he may vote). */
class PollsGetById(ownerId: Int, pollId: Int) : ApiRequest<Poll>("polls.getById") {
    init {
        param("owner_id", ownerId)
        param("poll_id", pollId)
    }

    override fun parse(response: JSONObject): Poll = Poll.parse(response.getJSONObject("response"))
}
