/*
 * Builds a wall.post request that attaches one of the owner's items to that owner's wall, and
 * reads back the new post's id.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** wall.post: posts the owner's attachment ([type] and [itemId], e.g. his video) on the wall of [ownerId]; the new post's id. */
class WallPost(ownerId: Int, type: String, itemId: Int) : ApiRequest<Int>("wall.post") {
    init {
        param("owner_id", ownerId)
        // The attachment string is the type, the owner id, an underscore, then the item id: type
        // "video", owner -5 and item 7 give video-5_7.
        param("attachments", "$type${ownerId}_$itemId")
        // A negative owner id also sends from_group=1.
        if (ownerId < 0) param("from_group", 1)
    }

    override fun parse(response: JSONObject): Int = response.getJSONObject("response").getInt("post_id")
}
