package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Hides the star-rating question under a post without an answer. */
class NewsfeedHideFeedback(ownerId: Int, postId: Int, trackCode: String?, position: Int) : ApiRequest<Boolean>("newsfeed.hideFeedback") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        param("track_code", trackCode)
        param("position", position)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
