/*
 * Removes a track, named by its mid(), from a playlist addressed by that playlist's owner and id.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import org.json.JSONObject

/** audio.removeFromPlaylist: takes the track out of the playlist. */
class AudioRemoveFromPlaylist(track: MusicTrack, playlist: Playlist) :
    ApiRequest<AudioRemoveFromPlaylist.Result>("audio.removeFromPlaylist") {

    class Result(val track: MusicTrack, val playlist: Playlist)

    /**
     * The answer's content is ignored: parse returns this prebuilt pair of the same track and
     * playlist objects, so a caller can update its lists once the call succeeds.
     */
    private val result = Result(track, playlist)

    init {
        param("owner_id", playlist.ownerId)
        param("playlist_id", playlist.id)
        param("audio_ids", track.mid())
    }

    override fun parse(response: JSONObject): Result = result
}
