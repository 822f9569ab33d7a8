package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Confirms the tag of the user on a photo. */
class PhotosConfirmTag(ownerId: Int, photoId: Int, tagId: Int) : ApiRequest<Boolean>("photos.confirmTag") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
        param("tag_id", tagId)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
