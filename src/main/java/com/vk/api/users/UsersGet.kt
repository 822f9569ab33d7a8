/*
 * Joins the ids and field names with commas into single parameters, e.g. [1, 2] becomes "1,2",
 * then parses response, here a bare array, into one UserProfile per element in order.
 */
package com.vk.api.users

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * users.get: the users with the given ids, with the given fields (each entry may hold several,
 * comma-separated).
 */
class UsersGet(ids: IntArray, fields: Array<String>) : ApiRequest<List<UserProfile>>("users.get") {
    init {
        param("user_ids", ids.joinToString(","))
        param("fields", fields.joinToString(","))
    }

    override fun parse(response: JSONObject): List<UserProfile> {
        val users = response.getJSONArray("response")
        return (0 until users.length()).map { UserProfile(users.getJSONObject(it)) }
    }
}
