package com.vtosters.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import org.json.JSONObject

/** newsfeed.ignoreItem: hides an entry (a wall post) from the user's feed. */
class NewsfeedIgnoreItem(entry: NewsEntry, ref: String?) : ApiRequest<Boolean>("newsfeed.ignoreItem") {
    init {
        param("type", "wall")
        if (entry is Post) {
            param("owner_id", entry.ownerId)
            param("item_id", entry.postId)
        }
        param("ref", ref)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1

    companion object {
        /** Whether the entry can be hidden from the feed: the request hides wall posts. */
        @JvmStatic
        fun canIgnore(entry: NewsEntry?): Boolean = entry is Post
    }
}
