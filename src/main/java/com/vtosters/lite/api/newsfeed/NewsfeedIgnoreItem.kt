/*
 * Sends a hide request either for a feed entry, always as type wall, or for an item named by type,
 * owner and id. parse reads success as a response of 1.
 */
package com.vtosters.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import org.json.JSONObject

/** newsfeed.ignoreItem: hides an entry (a wall post, or an item of another [type]) from the user's feed. */
class NewsfeedIgnoreItem private constructor(type: String, ownerId: Int?, itemId: Int?, ref: String?, trackCode: String?) :
    ApiRequest<Boolean>("newsfeed.ignoreItem") {
    init {
        param("type", type)
        // The owner and item ids are sent together or not at all; an entry that is not a Post
        // sends neither.
        if (ownerId != null && itemId != null) {
            param("owner_id", ownerId)
            param("item_id", itemId)
        }
        param("ref", ref)
        param("track_code", trackCode)
    }

    constructor(entry: NewsEntry, ref: String?) : this("wall", (entry as? Post)?.ownerId, (entry as? Post)?.postId, ref, null)

    /** Hides an item of [type] ("holiday_friends" ...) by its owner and id. */
    constructor(type: String, ownerId: Int, itemId: Int, trackCode: String?) : this(type, ownerId, itemId, null, trackCode)

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1

    companion object {
        /** Whether the entry can be hidden from the feed: the request hides wall posts. */
        @JvmStatic
        fun canIgnore(entry: NewsEntry?): Boolean = entry is Post
    }
}
