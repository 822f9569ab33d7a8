/*
 * Declares the calls the playlist screen makes on its presenter. They cover reads of the loaded
 * playlist, its models and its playback context, and the user's actions: play, follow, reorder,
 * share, edit, add tracks and refresh.
 */
package com.vk.music.playlist.modern

import android.app.Activity
import android.content.Context
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel

/** What the playlist screen asks of its presenter. */
interface MusicPlaylistPresenterContract {
    /** The playlist as last loaded (or opened with); null before. */
    fun getPlaylist(): Playlist?

    /** Where the screen's playback is started from. */
    fun getPlaybackContext(): MusicPlaybackLaunchContext

    fun getPlaylistModel(): ModernPlaylistModel

    fun getPlayerModel(): PlayerModel

    /** Plays the loaded tracks from [track] on (pauses or resumes it when it is the one playing). */
    fun onTrackClick(track: MusicTrack)

    /** Follows the playlist, or stops following it. */
    fun toggleFollowing()

    /** Shows the loaded tracks in the other order. */
    fun toggleOrder()

    /**
     * Shares the playlist; the context it is given may be null.
     */
    fun share(context: Context?)

    /**
     * Opens the playlist's editor from the given activity.
     */
    fun openEditor(activity: Activity)

    /** The playlist changed elsewhere (edited): its next load starts over. */
    fun refresh()

    /** Adds the tracks picked to the playlist. */
    fun attachTracks(tracks: List<MusicTrack>)
}
