/*
 * Everything the playlist sheet asks of its playlist goes through this contract: playing its
 * tracks next, links, edit and favourite checks, and state kept in a Bundle. Only dismiss has a
 * body, and it does nothing.
 */
package com.vk.music.bottomsheets.playlist

import android.content.Context
import android.os.Bundle
import com.vk.api.audio.AudioGetPlaylist
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.music.common.MusicPlaybackLaunchContext
import io.reactivex.Observable

/** What a playlist's action sheet does with its playlist. */
interface PlaylistBottomSheetModel {
    fun getPlaybackLaunchContext(): MusicPlaybackLaunchContext
    fun releaseModels()
    fun restoreState(state: Bundle)
    fun saveState(): Bundle

    /** The sheet is closed. */
    fun dismiss() {}

    fun openBoomPlaylist(context: Context, playlist: Playlist)
    fun canEdit(): Boolean

    /** Loads its first page and puts it after the track playing. */
    fun loadTracksAndPlayNext(): Observable<AudioGetPlaylist.PlaylistWithTracks>
    fun observeAlternatePlaylistLink(): Observable<Pair<Playlist, PlaylistLink>>
    fun getPlaylistLinks(): Observable<Pair<Playlist, PlaylistLink>>
    fun isAlbumLike(): Boolean
    fun isFavorite(): Boolean
}
