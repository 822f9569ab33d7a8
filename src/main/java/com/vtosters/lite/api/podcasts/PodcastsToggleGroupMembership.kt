/*
 * Sends the group and the join flag to a server-side execute method and reads back two booleans
 * about the podcast's notifications.
 */
package com.vtosters.lite.api.podcasts

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * execute.togglePodcastGroupMembership: joins ([join]) or leaves community [groupId], whose podcast
 * the user follows so, and gives the podcast's notification state after it.
 */
class PodcastsToggleGroupMembership(groupId: Int, join: Boolean) :
    ApiRequest<PodcastsToggleGroupMembership.Result>("execute.togglePodcastGroupMembership") {
    init {
        param("group_id", groupId)
        param("join", join)
    }

    class Result(val isSubscribed: Boolean, val isEditable: Boolean)

    override fun parse(response: JSONObject): Result {
        val json = response.getJSONObject("response")
        /**
         * isEditable comes from notifications_available, and either field reads as false when it
         * is missing.
         */
        return Result(json.optBoolean("is_subscribed"), json.optBoolean("notifications_available"))
    }
}
