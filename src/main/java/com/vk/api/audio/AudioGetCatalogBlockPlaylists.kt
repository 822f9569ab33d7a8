package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKFromList
import com.vk.dto.music.Playlist
import com.vk.dto.music.UserPlaylists
import org.json.JSONObject

/**
 * audio.getCatalogBlockById for a block of playlists (a section's "show all"): a page of its
 * playlists from [startFrom] (null or empty: the first page), with where the next page starts.
 */
class AudioGetCatalogBlockPlaylists(blockId: String, startFrom: String?, count: Int) : ApiRequest<UserPlaylists>("audio.getCatalogBlockById") {
    init {
        param("block_id", blockId)
        if (!startFrom.isNullOrEmpty()) param("start_from", startFrom)
        param("count", count)
    }

    override fun parse(response: JSONObject): UserPlaylists {
        val block = response.getJSONObject("response").getJSONObject("block")
        val items = block.optJSONArray("playlists")
        val playlists = VKFromList<Playlist>(block.optString("next_from", "").ifEmpty { null })
        for (i in 0 until (items?.length() ?: 0)) playlists.add(Playlist(items!!.getJSONObject(i)))
        return UserPlaylists(null, playlists)
    }
}
