/*
 * Brings back a hidden wall post, sending the owner and post ids only when the entry is a Post;
 * parse reads success as a response of 1.
 */
package com.vtosters.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import org.json.JSONObject

/** newsfeed.unignoreItem: brings back an entry (a wall post) hidden from the user's feed. */
class NewsfeedUnignoreItem(entry: NewsEntry, ref: String?) : ApiRequest<Boolean>("newsfeed.unignoreItem") {
    init {
        // The type is always wall, unlike the item form of NewsfeedIgnoreItem.
        param("type", "wall")
        if (entry is Post) {
            param("owner_id", entry.ownerId)
            param("item_id", entry.postId)
        }
        param("ref", ref)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
