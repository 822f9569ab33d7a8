/*
 * Drives a playlist snippet: it starts playback, reports whether a track is playing or paused, and
 * toggles following a playlist, using the injected player and playlist models. Every play and
 * follow call first adds the playlist to its launch context. Only one follow toggle runs at a
 * time; followDisposable holds it until the stream ends or release is called.
 */
package com.vk.music.model

import com.vk.core.extensions.subscribeSilently
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.ui.common.MusicUI
import io.reactivex.disposables.Disposable

class PlaylistSnippetModel(
    private val playerModel: PlayerModel,
    private val playlistModel: ModernPlaylistModel
) {
    /**
     * Non-null only while a follow toggle is subscribed, and followPlaylist treats it as a busy
     * flag.
     */
    private var followDisposable: Disposable? = null

    private fun MusicPlaybackLaunchContext.attachPlaylistInfo(playlist: Playlist?): MusicPlaybackLaunchContext {
        return copyWithPlaylistInfo(playlist)
    }

    fun release() {
        playerModel.release()
        followDisposable?.dispose()
        followDisposable = null
    }

    fun playTrack(
        track: MusicTrack?,
        playlist: Playlist?,
        tracks: List<MusicTrack>?,
        metaInfo: MusicPlaybackLaunchContext
    ) {
        playerModel.playTracks(track, tracks, playlist, metaInfo.attachPlaylistInfo(playlist))
    }

    fun playPlaylist(playlist: Playlist?, metaInfo: MusicPlaybackLaunchContext) {
        playerModel.playPlaylist(playlist, metaInfo.attachPlaylistInfo(playlist))
    }

    /**
     * Both checks require the track to equal the player's current track, so any other track is
     * never reported as paused or playing.
     */
    fun isTrackPaused(track: MusicTrack?) =
        track == playerModel.currentTrack && playerModel.playState == PlayState.PAUSED

    fun isTrackPlaying(track: MusicTrack?) =
        track == playerModel.currentTrack && playerModel.playState == PlayState.PLAYING

    fun isPlaylistFollowed(playlist: Playlist?) = playlistModel.isFollowed(playlist)

    fun followPlaylist(playlist: Playlist?, metaInfo: MusicPlaybackLaunchContext) {
        // A tap while the previous toggle is still running is dropped, not queued.
        if (followDisposable != null) return
        val observable = MusicUI.withNotifications(
            playlistModel.toggleFollow(playlist, metaInfo.attachPlaylistInfo(playlist)),
            MusicUI.Notifications.createDefault()
        ).doFinally { followDisposable = null }
        followDisposable = observable.subscribeSilently()
    }
}
