/*
 * Searches playlists by a query with offset-and-count paging and maps each element of
 * response.items to a Playlist in the server's order; a missing items array throws.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.Playlist
import org.json.JSONObject

/** audio.searchPlaylists: playlists whose title holds the query. */
class AudioSearchPlaylists(query: String, offset: Int, count: Int) : ApiRequest<List<Playlist>>("audio.searchPlaylists") {
    init {
        param("q", query)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): List<Playlist> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { Playlist(items.getJSONObject(it)) }
    }
}
