/*
 * Requests a page of an owner's playlists with extended=1, so the answer also carries the owner,
 * and returns both as UserPlaylists. The playlists go into a VKFromList that also holds the next
 * page's position.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKFromList
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistOwner
import com.vk.dto.music.UserPlaylists
import org.json.JSONObject

/**
 * audio.getPlaylists, extended: a page of an owner's playlists of one [filter] ("owned",
 * "followed", "played", "all") from [startFrom], with the owner.
 */
class AudioGetUserPlaylists(ownerId: Int, filter: String, startFrom: String?, count: Int) : ApiRequest<UserPlaylists>("audio.getPlaylists") {
    init {
        param("owner_id", ownerId)
        param("filter", filter)
        // A null startFrom leaves start_from out of the call.
        param("start_from", startFrom)
        param("count", count)
        param("extended", 1)
    }

    override fun parse(response: JSONObject): UserPlaylists {
        val result = response.getJSONObject("response")
        val items = result.getJSONArray("items")
        // An absent or empty next_from becomes null, which a caller can read as no further page.
        // The owner is null when the answer has no owner object.
        val playlists = VKFromList<Playlist>(result.optString("next_from", "").ifEmpty { null })
        for (i in 0 until items.length()) playlists.add(Playlist(items.getJSONObject(i)))
        return UserPlaylists(result.optJSONObject("owner")?.let { PlaylistOwner(it) }, playlists)
    }
}
