/*
 * Unfollows an artist for the given user, with a ref that is left out when null; gives true only
 * when the response integer is 1.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** audio.unfollowArtist: the user stops following the artist [artistId]. */
class AudioUnFollowArtist(artistId: String, userId: Int, ref: String?) : ApiRequest<Boolean>("audio.unfollowArtist") {
    init {
        param("artist_id", artistId)
        param("user_id", userId)
        param("ref", ref)
    }

    override fun parse(response: JSONObject): Boolean = response.getInt("response") == 1
}
