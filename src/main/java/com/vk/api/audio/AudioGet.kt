/*
 * Requests count tracks starting at offset and maps each entry of the response's items array to a
 * MusicTrack, in order. Any total count the response carries is not read.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.get: an owner's tracks. */
class AudioGet(ownerId: Int, offset: Int, count: Int) : ApiRequest<List<MusicTrack>>("audio.get") {
    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): List<MusicTrack> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { MusicTrack(items.getJSONObject(it)) }
    }
}
