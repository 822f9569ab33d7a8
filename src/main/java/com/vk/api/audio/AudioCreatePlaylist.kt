/*
 * Sends the owner, title and description, and builds the new Playlist from the response object. A
 * missing object throws instead of giving an empty playlist.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.Playlist
import org.json.JSONObject

/** audio.createPlaylist: a new playlist of the user's; answers it. */
class AudioCreatePlaylist(ownerId: Int, title: String, description: String) : ApiRequest<Playlist>("audio.createPlaylist") {
    init {
        param("owner_id", ownerId)
        param("title", title)
        param("description", description)
    }

    override fun parse(response: JSONObject): Playlist = Playlist(response.getJSONObject("response"))
}
