/*
 * Fetches one owner's playlists page by page for the base list loader, passing its offset and
 * count straight to the server request.
 */
package com.vk.music.attach.loader

import com.vk.api.audio.AudioGetPlaylists
import com.vk.dto.music.Playlist
import io.reactivex.Observable

/** The user's playlists ([ownerId]), page by page (audio.getPlaylists). */
class PlaylistsLoader(private val ownerId: Int) : AttachListLoader<Playlist>() {
    override fun request(offset: Int, count: Int): Observable<List<Playlist>> =
        AudioGetPlaylists(ownerId, offset, count).toObservable()
}
