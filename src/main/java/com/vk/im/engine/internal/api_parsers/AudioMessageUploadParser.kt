/*
 * Parses the JSON reply to an audio message upload into an AudioUploadModels. Fields are read from
 * response.audio_message. The waveform array is packed into a ByteArray, and any JSON error is
 * rethrown as the SDK's illegal-response exception.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.core.extensions.getStringOrDefault
import com.vk.im.engine.models.attaches.h.AudioUploadModels
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AudioMessageUploadParser: VKApiResponseParser<AudioUploadModels> {

    override fun parse(response: String): AudioUploadModels {
        try {
            val json = JSONObject(response).getJSONObject("response").getJSONObject("audio_message")
            val audioId = json.getInt("id")
            val ownerId = json.getInt("owner_id")
            val duration = json.getInt("duration")
            val linkOgg = json.getString("link_ogg")
            val linkMp3 = json.getString("link_mp3")

            // Waveform
            val jsonWaveform = json.getJSONArray("waveform")
            val waveform = readWaveform(jsonWaveform)

            // Arguments are positional, and the MP3 link comes before the OGG link here, the
            // reverse of the order they were read. access_key is optional and falls back to "".
            return AudioUploadModels(
                    audioId,
                    ownerId,
                    duration,
                    waveform,
                    linkMp3,
                    linkOgg,
                    json.getStringOrDefault("access_key", ""))
        } catch (e: JSONException) {
            // A missing required key or a value of the wrong type ends here, so callers see one
            // exception type for every malformed reply.
            throw VKApiIllegalResponseException(e)
        }
    }

    private fun readWaveform(array: JSONArray): ByteArray {
        val waveform = ByteArray(array.length())
        for (i in 0 until array.length()) {
            // Only the low 8 bits of each sample are kept, so 200 becomes byte -56 and 300 becomes
            // 44.
            waveform[i] = (array.getInt(i) and 0xff).toByte()
        }
        return waveform
    }
}
