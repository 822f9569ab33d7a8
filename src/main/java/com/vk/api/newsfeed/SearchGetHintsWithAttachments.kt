/*
 * Asks search.getHints for matching people and communities and flattens the mixed hint list. User
 * hints become profiles directly, and community hints are turned into UserProfile objects flagged
 * as groups. Event communities also yield an EventAttachment that points at the same profile.
 * Response pairs that pagination list with the attachments.
 */
package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.api.base.VkPaginationList
import com.vk.dto.common.Attachment
import com.vk.dto.user.UserProfile
import com.vtosters.lite.attachments.EventAttachment
import org.json.JSONObject

/**
 * search.getHints for the mention suggestions: the people and communities whose names match
 * [query]; the events among them come back also as event attachments owned by that profile.
 */
class SearchGetHintsWithAttachments(query: String, limit: Int) :
    ApiRequest<SearchGetHintsWithAttachments.Response>("search.getHints") {

    init {
        param("q", query)
        param("limit", limit)
        param("filters", "friends,correspondents,groups,publics,events,mutual_friends")
        param("fields", "photo_100,screen_name")
    }

    class Response(val profiles: VkPaginationList<UserProfile>, attachments: List<Attachment>?) {
        /**
         * A null attachment list is stored as empty, so the property is never null.
         */
        val attachments: List<Attachment> = attachments ?: emptyList()
    }

    override fun parse(response: JSONObject): Response {
        val json = response.getJSONObject("response")
        val items = json.getJSONArray("items")
        val profiles = ArrayList<UserProfile>()
        val attachments = ArrayList<Attachment>()
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            // Hints of any other type are skipped without error.
            when (item.optString("type")) {
                "profile" -> profiles += UserProfile(item.getJSONObject("profile"))
                "group" -> {
                    val group = item.getJSONObject("group")
                    val profile = UserProfile().apply {
                        uid = group.getInt("id")
                        firstName = group.optString("name")
                        fullName = firstName
                        photo = group.optString("photo_100", null)
                        // Without a screen name, the domain is built from the id, so id 42 gives
                        // "club42"; uid must be set before this line for the fallback to work.
                        domain = group.optString("screen_name", "club$uid")
                        isGroup = true
                    }
                    profiles += profile
                    if (group.optString("type") == "event") {
                        attachments += EventAttachment(profile.uid).also { it.owner = profile }
                    }
                }
            }
        }
        // When the server omits count, the number of parsed profiles is used instead: for example,
        // 3 profiles give a total of 3.
        return Response(VkPaginationList(profiles, json.optInt("count", profiles.size)), attachments)
    }
}
