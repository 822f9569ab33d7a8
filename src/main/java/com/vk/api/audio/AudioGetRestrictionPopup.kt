/*
 * Sends the track's audio and owner ids and hands the whole response object to
 * MusicDynamicRestriction, which reads the popup's fields; an answer without a response object
 * throws in parse.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicDynamicRestriction
import org.json.JSONObject

/** audio.getRestrictionPopup: why a track can't be played here, as a popup to show. */
class AudioGetRestrictionPopup(audioId: Int, ownerId: Int) : ApiRequest<MusicDynamicRestriction>("audio.getRestrictionPopup") {
    init {
        param("audio_id", audioId)
        param("owner_id", ownerId)
    }

    override fun parse(response: JSONObject): MusicDynamicRestriction = MusicDynamicRestriction(response.getJSONObject("response"))
}
