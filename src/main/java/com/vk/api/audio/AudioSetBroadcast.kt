/*
 * Sets or clears the broadcast track for a set of pages and returns the integers of the response
 * array.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.setBroadcast: shows the track (none for null) as the status of the given pages. */
class AudioSetBroadcast(track: MusicTrack?, targetIds: List<Int>) : ApiRequest<List<Int>>("audio.setBroadcast") {
    init {
        // With a null track the audio parameter is left out of the call.
        param("audio", track?.mid())
        // Ids go comma-joined, e.g. [1, -5] becomes "1,-5"; an empty list sends an empty string.
        param("target_ids", targetIds.joinToString(","))
    }

    override fun parse(response: JSONObject): List<Int> {
        val ids = response.getJSONArray("response")
        return (0 until ids.length()).map { ids.getInt(it) }
    }
}
