/*
 * Identifies the track by its owner and id. Success means a response of exactly 1, and because
 * getInt is used, a missing response throws.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.delete: removes the track from its owner's music (it can be restored). */
class AudioDelete(track: MusicTrack) : ApiRequest<Boolean>("audio.delete") {
    init {
        param("owner_id", track.ownerId)
        param("audio_id", track.id)
    }

    override fun parse(response: JSONObject): Boolean = response.getInt("response") == 1
}
