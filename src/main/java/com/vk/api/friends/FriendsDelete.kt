/*
 * Sends the user id and reads success from the response object, giving 0 when that field is
 * absent.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** friends.delete: ends the friendship with the user, or takes a friend request back; answers 1 when done. */
class FriendsDelete(userId: Int) : ApiRequest<Int>("friends.delete") {
    init {
        param("user_id", userId)
    }

    override fun parse(response: JSONObject): Int = response.getJSONObject("response").optInt("success")
}
