/*
 * Searches tracks by a query with offset-and-count paging and maps response.items to MusicTrack
 * objects in the server's order; an empty items array gives an empty list.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.search: tracks whose artist or title holds the query. */
class AudioSearch(query: String, offset: Int, count: Int) : ApiRequest<List<MusicTrack>>("audio.search") {
    init {
        param("q", query)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): List<MusicTrack> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { MusicTrack(items.getJSONObject(it)) }
    }
}
