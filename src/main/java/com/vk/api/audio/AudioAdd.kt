/*
 * Identifies the source track by its owner, id, access key and track code, and adds the referrer.
 * The answer is read with getInt, so a missing or non-integer response throws.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.add: copies the track into the user's music; answers the new track's id. */
class AudioAdd(track: MusicTrack, refer: String?) : ApiRequest<Int>("audio.add") {
    init {
        param("owner_id", track.ownerId)
        param("audio_id", track.id)
        param("access_key", track.accessKey)
        param("track_code", track.trackCode)
        param("ref", refer)
    }

    override fun parse(response: JSONObject): Int = response.getInt("response")
}
