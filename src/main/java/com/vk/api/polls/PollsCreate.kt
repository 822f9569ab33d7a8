package com.vk.api.polls

import com.vk.api.base.ApiRequest
import com.vk.dto.polls.Poll
import org.json.JSONArray
import org.json.JSONObject

/** polls.create: a new poll of a wall (ownerId, or the viewer's own when null), its question and answers, as the server made it. */
class PollsCreate(ownerId: Int?, question: String, answers: List<String>) : ApiRequest<Poll>("polls.create") {
    init {
        ownerId?.let { param("owner_id", it) }
        param("question", question)
        param("add_answers", JSONArray(answers).toString())
    }

    override fun parse(response: JSONObject): Poll = Poll.parse(response.getJSONObject("response"))
}
