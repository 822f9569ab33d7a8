/*
 * Sends the playlist's owner and id, with the track's mid as audio_ids, and the referrer.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import org.json.JSONObject

/** audio.addToPlaylist: appends the track to the playlist. */
class AudioAddToPlaylist(track: MusicTrack, playlist: Playlist, refer: String?) :
    ApiRequest<AudioAddToPlaylist.Result>("audio.addToPlaylist") {

    class Result(val track: MusicTrack, val playlist: Playlist)

    private val result = Result(track, playlist)

    init {
        param("owner_id", playlist.ownerId)
        param("playlist_id", playlist.id)
        param("audio_ids", track.mid())
        param("ref", refer)
    }

    /**
     * The server's answer is ignored. The track and playlist given to the constructor are returned
     * unchanged.
     */
    override fun parse(response: JSONObject): Result = result
}
