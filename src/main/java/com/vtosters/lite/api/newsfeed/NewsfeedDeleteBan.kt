/*
 * Undoes NewsfeedAddBan with the same owner mapping; any response other than 1, including a
 * missing one, parses as false.
 */
package com.vtosters.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** newsfeed.deleteBan: the posts of a user (positive id) or a community (negative id) show in the user's feed again. */
class NewsfeedDeleteBan(ownerId: Int) : ApiRequest<Boolean>("newsfeed.deleteBan") {
    init {
        // As in NewsfeedAddBan, -34 is sent as group_ids=34.
        if (ownerId > 0) param("user_ids", ownerId) else param("group_ids", -ownerId)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
