package com.vk.api.polls

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** polls.addVote: the viewer's answers to a poll (of a wall or, with isBoard, of a board topic). */
class PollsAddVote(ownerId: Int, pollId: Int, answerIds: List<Int>, isBoard: Boolean) : ApiRequest<Boolean>("polls.addVote") {
    init {
        param("owner_id", ownerId)
        param("poll_id", pollId)
        param("answer_ids", answerIds.joinToString(","))
        param("is_board", isBoard)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
