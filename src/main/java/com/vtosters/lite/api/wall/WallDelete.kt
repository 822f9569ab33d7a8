/*
 * Builds the wall.delete call from the owner and post ids and reads the answer as a yes or no.
 */
package com.vtosters.lite.api.wall

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** wall.delete: deletes the post [postId] of the wall [ownerId]. */
class WallDelete(ownerId: Int, postId: Int) : ApiRequest<Boolean>("wall.delete") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
    }

    /**
     * Only a response of exactly 1 counts as deleted; a missing or other value gives false.
     */
    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
