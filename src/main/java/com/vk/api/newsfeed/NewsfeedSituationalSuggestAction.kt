package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Tells the server what the user did with situational suggestion [id] ("click", "close", "swipe"). */
class NewsfeedSituationalSuggestAction(id: Int, action: String) : ApiRequest<Boolean>("newsfeed.situationalSuggestAction") {
    init {
        param("suggest_id", id)
        param("action", action)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
