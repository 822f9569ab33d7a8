/*
 * Requests one offset-and-count page of an owner's playlists and maps each element of
 * response.items to a Playlist in the server's order; a missing items array throws from
 * getJSONArray.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.Playlist
import org.json.JSONObject

/** audio.getPlaylists: an owner's playlists. */
class AudioGetPlaylists(ownerId: Int, offset: Int, count: Int) : ApiRequest<List<Playlist>>("audio.getPlaylists") {
    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): List<Playlist> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { Playlist(items.getJSONObject(it)) }
    }
}
