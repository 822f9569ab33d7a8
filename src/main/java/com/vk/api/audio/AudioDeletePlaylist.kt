/*
 * Sends the owner and playlist ids. Success means a response of 1; a missing or other value reads
 * as false rather than throwing.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** audio.deletePlaylist: removes the user's playlist (their copy of a followed one). */
class AudioDeletePlaylist(ownerId: Int, playlistId: Int) : ApiRequest<Boolean>("audio.deletePlaylist") {
    init {
        param("owner_id", ownerId)
        param("playlist_id", playlistId)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
