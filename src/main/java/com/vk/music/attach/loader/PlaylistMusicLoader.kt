/*
 * Pages through one playlist's tracks for the base list loader. setPlaylist picks the playlist and
 * restarts the list, and request fetches each page of it from the server.
 */
package com.vk.music.attach.loader

import com.vk.api.audio.AudioGetPlaylist
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import io.reactivex.Observable

/** The tracks of one playlist, page by page (execute.getPlaylist); a new playlist starts over. */
class PlaylistMusicLoader : AttachListLoader<MusicTrack>() {

    var playlist: Playlist? = null
        private set

    fun setPlaylist(playlist: Playlist) {
        val current = this.playlist
        // Same owner and id counts as the same playlist, so nothing is replaced or reloaded.
        if (current != null && current.ownerId == playlist.ownerId && current.id == playlist.id) return
        this.playlist = playlist
        reload()
    }

    override fun request(offset: Int, count: Int): Observable<List<MusicTrack>> {
        val playlist = playlist ?: return Observable.just(emptyList())
        return AudioGetPlaylist(playlist.ownerId, playlist.id, playlist.accessKey, offset, count, false)
            .toObservable().map { it.musicTracks }
    }
}
