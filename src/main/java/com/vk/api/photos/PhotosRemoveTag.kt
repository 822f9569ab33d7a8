/*
 * Removes a tag from a photo given by its owner and photo id; parse returns true only for a
 * response of 1.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Removes a tag from a photo. */
class PhotosRemoveTag(ownerId: Int, photoId: Int, tagId: Int) : ApiRequest<Boolean>("photos.removeTag") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
        param("tag_id", tagId)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
