/*
 * Adapts one Playlist and its models to the PlaylistBottomSheetModel interface for the playlist
 * bottom sheet. Saving, restoring and releasing state go through ModelHelper and act only on
 * playlistModel. Playback requests go to playerModel or boomModel, always with the launch context
 * given at construction. Link lookups pick one of two playlistModel requests depending on who owns
 * the playlist. Each request's Observable is wrapped with withProgress and a resource id.
 */
package com.vk.music.bottomsheets.playlist

import android.content.Context
import android.os.Bundle
import com.vk.api.audio.AudioGetPlaylist
import com.vk.bridges.AuthBridge
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.playlist.isEditable
import com.vk.music.playlist.isOwnedByUser
import com.vk.music.playlist.isOwnedByUserOrGroup
import com.vk.music.playlist.withCurrentUser
import com.vk.music.ui.common.withProgress
import com.vtosters.lite.utils.ModelHelper
import io.reactivex.Observable

/**
 * The constructor's playlist is the one every ownership, editability and link query refers to,
 * while openBoomPlaylist uses the playlist passed as its argument instead.
 */
class PlaylistBottomSheetModelImpl(
    private val playbackLaunchContext: MusicPlaybackLaunchContext,
    private val playlist: Playlist,
    private val playlistModel: ModernPlaylistModel,
    private val playerModel: PlayerModel,
    private val boomModel: BoomModel
) : PlaylistBottomSheetModel
{
    override fun getPlaybackLaunchContext(): MusicPlaybackLaunchContext = playbackLaunchContext

    // Only playlistModel is released here; playerModel and boomModel are left untouched.
    override fun releaseModels()
    {
        ModelHelper.release(playlistModel)
    }

    override fun restoreState(state: Bundle) = ModelHelper.restoreState(state, playlistModel)
    // Builds a new Bundle on each call and lets ModelHelper write playlistModel's state into it,
    // which restoreState later reads back through the same helper.
    override fun saveState(): Bundle
    {
        return Bundle()
            .apply { ModelHelper.saveState(this, playlistModel) }
    }

    override fun dismiss()
    {
        super.dismiss()
    }

    override fun openBoomPlaylist(context: Context, playlist: Playlist)
    {
        // When the account cannot use music, the call does nothing at all, with no error or
        // fallback.
        if (AuthBridge.get().getAccount().canUseMusic()) {
            boomModel.startPlayback(
                context, playlist.id, playlist.ownerId, playlist.accessKey,
                BoomModel.From.MENU, playbackLaunchContext
            )
        }
    }

    override fun canEdit(): Boolean
    {
        return playlist.isEditable()
    }

    // Loads only the first page of the playlist and, for each emitted page, queues its musicTracks
    // to play next in the same launch context; the queueing runs only when someone subscribes.
    override fun loadTracksAndPlayNext(): Observable<AudioGetPlaylist.PlaylistWithTracks> =
        playlistModel.loadFirstPage(playbackLaunchContext)
            .withProgress(2131888290)
            .doOnNext { playerModel.playTracksNext(null, it.musicTracks, playbackLaunchContext) }

    override fun observeAlternatePlaylistLink() =
        playlistModel
            .getLinkFor(
                playlist.withCurrentUser(),
                playbackLaunchContext
            )
            .withProgress(2131888301)

    // Owned (album-like) playlists take the plain lookup on the raw playlist; any other playlist
    // is looked up after withCurrentUser, together with the launch context.
    override fun getPlaylistLinks() =
        if (isAlbumLike())
            loadPlaylistLink()
        else
            loadPlaylistLinkWithContext()

    // withCurrentUser is evaluated separately for each of the two ownership checks.
    override fun isAlbumLike() = playlist.withCurrentUser().isOwnedByUser || playlist.withCurrentUser().isOwnedByUserOrGroup

    override fun isFavorite() = playlist.isEditable()

    private fun loadPlaylistLink(): Observable<Pair<Playlist, PlaylistLink>> =
        playlistModel
            .getLinkFor(playlist)
            .withProgress(2131888303)

    // Makes the same request as observeAlternatePlaylistLink but with a different progress
    // resource id.
    private fun loadPlaylistLinkWithContext() =
        playlistModel
            .getLinkFor(
                playlist.withCurrentUser(),
                playbackLaunchContext
            )
            .withProgress(2131888303)

}
