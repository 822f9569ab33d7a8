/*
 * Sends the playlist's owner and id together with both the new title and the new description.
 * optInt makes a missing response read as false instead of throwing.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** audio.editPlaylist: the user's playlist gets a new title and description. */
class AudioEditPlaylist(ownerId: Int, playlistId: Int, title: String, description: String) :
    ApiRequest<Boolean>("audio.editPlaylist") {
    init {
        param("owner_id", ownerId)
        param("playlist_id", playlistId)
        param("title", title)
        param("description", description)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
