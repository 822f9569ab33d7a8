/*
 * Requests the hidden sources with extended data and returns users and communities as two lists of
 * UserProfile, each empty when its array is absent.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * newsfeed.getBanned, extended: the users and communities whose posts the user hid from his feed. A
 * community stands as a profile with its negative id (uid) and its name.
 */
class GetUsersGroupRequest : ApiRequest<GetUsersGroupRequest.Result>("newsfeed.getBanned") {

    class Result(@JvmField val users: List<UserProfile>, @JvmField val groups: List<UserProfile>)

    init {
        param("extended", true)
    }

    override fun parse(response: JSONObject): Result {
        val json = response.getJSONObject("response")
        val users = ArrayList<UserProfile>()
        json.optJSONArray("profiles")?.let { arr -> for (i in 0 until arr.length()) users.add(UserProfile(arr.getJSONObject(i))) }
        val groups = ArrayList<UserProfile>()
        json.optJSONArray("groups")?.let { arr ->
            for (i in 0 until arr.length()) {
                val g = arr.getJSONObject(i)
                // A community id is negated, e.g. id 123 becomes uid -123, which keeps it apart
                // from user ids. Only the name and photo_100 are filled in, and a missing photo
                // gives null.
                groups.add(UserProfile(-g.optInt("id")).apply {
                    fullName = g.optString("name")
                    photo = g.optString("photo_100", null)
                })
            }
        }
        return Result(users, groups)
    }
}
