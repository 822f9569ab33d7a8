/*
 * Restores a track by its owner and id; parse gives true whenever the answer has a response key,
 * whatever its value.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.restore: brings back a track deleted by audio.delete. */
class AudioRestore(track: MusicTrack) : ApiRequest<Boolean>("audio.restore") {
    init {
        param("owner_id", track.ownerId)
        param("audio_id", track.id)
    }

    override fun parse(response: JSONObject): Boolean = response.has("response")
}
