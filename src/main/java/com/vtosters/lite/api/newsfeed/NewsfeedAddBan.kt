/*
 * The init sends the owner under the parameter its sign picks, and parse reads success as a
 * response of exactly 1.
 */
package com.vtosters.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * newsfeed.addBan: the posts of a user (positive id) or a community (negative id) no longer show
 * in the user's feed, for [outdate] ("week" or "always").
 */
class NewsfeedAddBan(ownerId: Int, outdate: String, ref: String?) : ApiRequest<Boolean>("newsfeed.addBan") {
    init {
        // The sign picks the parameter: 12 goes as user_ids=12 and -34 as group_ids=34; an id of 0
        // goes as group_ids=0.
        if (ownerId > 0) param("user_ids", ownerId) else param("group_ids", -ownerId)
        param("outdate", outdate)
        param("ref", ref)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
