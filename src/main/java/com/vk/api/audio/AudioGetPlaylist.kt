/*
 * Asks the execute.getPlaylist script for a playlist and one page of its tracks, and pairs the two
 * in PlaylistWithTracks. The owner and playlist ids are kept as fields so that parse can build a
 * bare Playlist when the answer carries none.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import org.json.JSONObject

/**
 * execute.getPlaylist: a playlist with a page of its tracks ([offset], [count]); without
 * [needPlaylist] only the tracks come (the playlist field is then the one asked for).
 */
class AudioGetPlaylist(
    private val ownerId: Int,
    private val playlistId: Int,
    accessKey: String?,
    offset: Int,
    count: Int,
    private val needPlaylist: Boolean = true
) : ApiRequest<AudioGetPlaylist.PlaylistWithTracks>("execute.getPlaylist") {

    class PlaylistWithTracks(val playlist: Playlist, val musicTracks: List<MusicTrack>)

    init {
        param("owner_id", ownerId)
        param("id", playlistId)
        /**
         * A null access key leaves access_key out of the call.
         */
        param("access_key", accessKey)
        param("offset", offset)
        param("count", count)
        param("need_playlist", needPlaylist)
    }

    override fun parse(response: JSONObject): PlaylistWithTracks {
        val result = response.getJSONObject("response")
        val json = result.optJSONObject("playlist")
        // With no playlist object in the answer, an empty Playlist carries only the ids that were
        // asked for.
        val playlist = if (json != null) Playlist(json) else Playlist().also {
            it.id = playlistId
            it.ownerId = ownerId
        }
        // getJSONArray throws when audios is absent, so an answer without a track array fails to
        // parse instead of giving an empty list.
        val audios = result.getJSONArray("audios")
        return PlaylistWithTracks(playlist, (0 until audios.length()).map { MusicTrack(audios.getJSONObject(it)) })
    }
}
