/*
 * Builds a like or unlike call for one wall item. The method name comes from like, and the item
 * kind comes from a fixed table. It reads back the item's new like count.
 */
package com.vtosters.lite.api.wall

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * likes.add / likes.delete for a wall item: a post (type 0), photo (1), video (2), note (3) or
 * comment (4). Answers the item's new like count.
 */
class WallLike(
    like: Boolean,
    ownerId: Int,
    itemId: Int,
    isRepost: Boolean,
    type: Int,
    accessKey: String?,
    ref: String?
) : ApiRequest<WallLike.Result>(if (like) "likes.add" else "likes.delete") {

    init {
        // type indexes TYPES, so it must be 0 to 4; any other value throws
        // ArrayIndexOutOfBoundsException while the request is being built.
        param("type", TYPES[type])
        param("owner_id", ownerId)
        param("item_id", itemId)
        // from_repost is sent only when true.
        if (isRepost) param("from_repost", true)
        param("access_key", accessKey)
        // An empty ref is passed as null, the same as no ref.
        param("ref", ref?.takeIf { it.isNotEmpty() })
    }

    override fun parse(response: JSONObject): Result = Result(response.getJSONObject("response").optInt("likes"))

    class Result(@JvmField val likes: Int)

    companion object {
        private val TYPES = arrayOf("post", "photo", "video", "note", "comment")
    }
}
