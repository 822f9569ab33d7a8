/*
 * Fetches lyrics by their id; parse reads response.text, and optString gives an empty string
 * instead of failing when text is absent.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** audio.getLyrics: the text of the lyrics [lyricsId]. */
class AudioGetLyrics(lyricsId: Int) : ApiRequest<String>("audio.getLyrics") {
    init {
        param("lyrics_id", lyricsId)
    }

    override fun parse(response: JSONObject): String = response.getJSONObject("response").optString("text")
}
