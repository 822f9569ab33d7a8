/*
 * Sends the artist id, the paging values and ref. It then builds a VKList from the response's
 * count and items, adding each item as a MusicTrack in order.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.getAudiosByArtist: a page of an artist's tracks; [ref] names where they are played from. */
class AudioGetAudiosByArtist(artistId: String, offset: Int, count: Int, ref: String?) :
    ApiRequest<VKList<MusicTrack>>("audio.getAudiosByArtist") {

    init {
        param("artist_id", artistId)
        param("offset", offset)
        param("count", count)
        param("ref", ref)
    }

    override fun parse(response: JSONObject): VKList<MusicTrack> {
        val json = response.getJSONObject("response")
        val items = json.getJSONArray("items")
        // count is read with optInt, so a missing count gives 0, while a missing items array
        // throws. Example: count 120 and 20 items give a list built with 120 and 20 that then
        // holds those 20 tracks.
        return VKList<MusicTrack>(json.optInt("count"), items.length()).apply {
            for (i in 0 until items.length()) add(MusicTrack(items.getJSONObject(i)))
        }
    }
}
