/*
 * Sends the artist id as text, together with the user id and ref. Only 1 counts as success, and
 * because getInt is used, a missing response throws.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** audio.followArtist: the user follows the artist [artistId]. */
class AudioFollowArtist(artistId: String, userId: Int, ref: String?) : ApiRequest<Boolean>("audio.followArtist") {
    init {
        param("artist_id", artistId)
        param("user_id", userId)
        param("ref", ref)
    }

    override fun parse(response: JSONObject): Boolean = response.getInt("response") == 1
}
