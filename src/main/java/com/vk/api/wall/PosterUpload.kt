/*
 * Holder for the upload answer; Result.parse reads the owner and photo ids, which default to 0,
 * and the access key, which becomes an empty string when absent.
 */
package com.vk.api.wall

import org.json.JSONObject

/** The upload of a poster's own picture. */
object PosterUpload {

    /** The photo the upload address made of the picture: [ownerId]'s photo [photoId] (0 when none was made). */
    class Result(@JvmField val ownerId: Int, @JvmField val photoId: Int, @JvmField val accessKey: String?) {
        companion object {
            @JvmStatic
            fun parse(json: JSONObject) = Result(json.optInt("owner_id"), json.optInt("photo_id"), json.optString("access_key"))
        }
    }
}
