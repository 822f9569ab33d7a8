/*
 * Looks up one track by its "ownerId_audioId" string and builds a MusicTrack from the first
 * element of the response array; an empty array throws.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.getById: the track [trackId] ("ownerId_audioId") with the address it plays from. */
class AudioGetUrlForPlay(trackId: String) : ApiRequest<MusicTrack>("audio.getById") {
    init {
        param("audios", trackId)
    }

    override fun parse(response: JSONObject): MusicTrack = MusicTrack(response.getJSONArray("response").getJSONObject(0))
}
