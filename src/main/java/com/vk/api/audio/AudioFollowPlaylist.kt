/*
 * Identifies the playlist by its owner, id and access key, and builds a PlaylistLink from the
 * response object. A missing object throws a JSONException instead of giving an empty link.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import org.json.JSONObject

/** audio.followPlaylist: adds the playlist to the user's; answers the link of the user's copy. */
class AudioFollowPlaylist(playlist: Playlist) : ApiRequest<PlaylistLink>("audio.followPlaylist") {
    init {
        param("owner_id", playlist.ownerId)
        param("playlist_id", playlist.id)
        param("access_key", playlist.accessKey)
    }

    override fun parse(response: JSONObject): PlaylistLink = PlaylistLink(response.getJSONObject("response"))
}
