/*
 * Adapts MusicStoriesPlayer to the PlayerModel interface for story music: one track at a time,
 * played once without looping. Play requests arrive through playTrack or playTracksShuffled, and
 * the latter toggles pause and resume for the track already loaded. Player state events are
 * relayed to the registered ModelListener objects. Most queue, shuffle, speed and position methods
 * do nothing or return fixed values.
 */
package com.vk.music.stories

import android.os.Bundle

import com.vk.core.util.AppContextHolder
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.LoopMode
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener
import com.vk.music.player.PlayerModel
import com.vk.music.player.PlayerTrack
import com.vk.music.player.TrackInfo
import com.vtosters.lite.audio.player.MusicPlayerAudioFocusManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class MusicStoriesPlayerModel : PlayerModel {

    /**
     * All playback in this model goes through this single player, and its state stream is what
     * listeners hear about.
     */
    private val player = MusicStoriesPlayer(AppContextHolder.context, MusicPlayerAudioFocusManager(2))

    private val listeners = mutableListOf<PlayerModel.ModelListener>()
    private var currentTrack: MusicTrack? = null
    private val playerSubscription: Disposable

    init {
        // Subscribed once, at construction. onDestroy disposes it and clears the listeners, so no
        // listener callbacks happen after onDestroy.
        playerSubscription = player.stateObservable
            .subscribe { status ->
                when (status) {
                    // Only these three states reach listeners; Progress, Seeking and Idle fall
                    // into the else branch and are dropped.
                    MusicStoriesPlayer.State.Playing -> { listeners.forEach { it.onPlayerStarted(this) } }
                    MusicStoriesPlayer.State.Paused -> { listeners.forEach { it.onPlayerPaused(this) } }
                    MusicStoriesPlayer.State.Stopped -> { listeners.forEach { it.onPlayerStopped(this) } }
                    else -> {}
                }
            }
    }

    /**
     * Ignores a null track or one without a URL, leaving the current track in place. Stopping
     * first ends the previous track and emits Stopped before the new one plays. loop = false makes
     * the track stop once it completes.
     */
    private fun playCurrentTrack(track: MusicTrack?) {
        val url = track?.url
        if (track != null && url != null) {
            stop()
            currentTrack = track
            player.play(url, loop = false)
        }
    }

    override fun onStart() {
    }

    override fun onDestroy() {
        listeners.clear()
        playerSubscription.dispose()
    }

    override fun getCurrentPlayerTrack(): PlayerTrack? = null

    override fun removeTrack(i: PlayerTrack): Boolean {
        return false
    }

    override fun getQueue(): MutableList<PlayerTrack> = mutableListOf()

    /**
     * Pauses through the player's focus-loss path, so onPlayerPaused reaches listeners only if the
     * pause took effect.
     */
    override fun release() {
        player.pauseForFocusLoss()
    }

    override fun next() {}

    override fun saveState(): Bundle = Bundle.EMPTY

    override fun restoreState(extras: Bundle) {}

    override fun getTrackInfo(): TrackInfo? = null

    /**
     * Still returns the last track after it stops, since only playCurrentTrack changes
     * currentTrack.
     */
    override fun getCurrentTrack(): MusicTrack? = currentTrack

    override fun playTracks(
        fromTrack: MusicTrack?,
        tracks: MutableList<MusicTrack>?,
        from: Playlist,
        launchContext: MusicPlaybackLaunchContext
    ) {
    }

    override fun removeTracks(trackList: MutableList<MusicTrack>) {}

    override fun removeModelListener(modelListener: PlayerModel.ModelListener) {
        listeners.remove(modelListener)
    }

    override fun addModelListener(modelListener: PlayerModel.ModelListener) {
        listeners.add(modelListener)
    }

    override fun getPlaybackSpeed() = 1f

    override fun setPlaybackSpeed(speed: Float) {}

    /**
     * True only for the track last started through playCurrentTrack, compared with equals.
     */
    override fun isTrackSaved(track: MusicTrack?) = track == currentTrack

    override fun getLaunchContext(): MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.NONE

    override fun rewind() {}

    override fun setLaunchContext(context: MusicPlaybackLaunchContext) {}

    override fun isShuffleEnabled(): Boolean = player.state == MusicStoriesPlayer.State.Playing

    override fun removeTrackAt(index: Int) {}

    override fun replaceTrack(old: PlayerTrack, new: PlayerTrack) {}

    override fun clearQueue() {}

    override fun getDuration(): Long = 0

    override fun getPosition(): Long = 0

    /**
     * Read live from the player's state on each call.
     */
    override fun isPlaying(): Boolean = player.state == MusicStoriesPlayer.State.Playing

    override fun seekForward() {}

    override fun removeListener(listener: PlayerListener) {}

    override fun isDownloading(): Boolean = true

    override fun playAudioById(uid: String, isExplicit: Boolean, ref: MusicPlaybackLaunchContext) {
        playUrlWithFlag(uid, isExplicit, ref)
    }

    override fun togglePodcastSpeed() {}

    fun playUrlWithFlag(uid: String, isExplicit: Boolean, ref: MusicPlaybackLaunchContext) {}

    override fun seekToPercent(percent: Int) {}

    override fun getCurrentIndex(): Int = 0

    override fun togglePlayPause() {}

    override fun playPlaylist(playlist: Playlist, ref: MusicPlaybackLaunchContext) {}

    override fun toggleShuffle() {}

    override fun addTrack(track: PlayerTrack) {}

    override fun addListener(listener: PlayerListener) {}

    override fun getLoopMode(): LoopMode = LoopMode.TRACK

    override fun getPlayState(): PlayState = PlayState.IDLE

    override fun resumePlayback() {}

    /**
     * Stopping the player gives up audio focus and emits Stopped to listeners.
     */
    override fun stop() {
        player.stop()
    }

    override fun addTracks(tracks: MutableList<MusicTrack>) {}

    override fun isPodcastMode(): Boolean = false

    override fun toggleRepeat() {}

    override fun pausePlayback() {}

    override fun playTrack(
        track: MusicTrack?,
        tracks: MutableList<MusicTrack>?,
        launchContext: MusicPlaybackLaunchContext
    ) {
        // Only the given track is played; the list and launch context are not used.
        playCurrentTrack(track)
    }

    override fun getNextTrack(): MusicTrack? = null

    override fun toggleRepeatNoneOrTrack() {}

    override fun addListenerAndNotify(listener: PlayerListener, notify: Boolean) {}

    override fun pauseWithReason(reason: PauseReason, completion: Runnable) {}

    override fun isRepeatTrack(): Boolean = false

    override fun playTracksNext(
        next: MusicTrack?,
        tracks: MutableList<MusicTrack>?,
        from: MusicPlaybackLaunchContext
    ) {
        // Goes through the same toggle as a shuffled request, where the shuffled flag is not read.
        playTracksShuffled(next, tracks, false, from)
    }

    override fun playTracksShuffled(
        next: MusicTrack?,
        tracks: MutableList<MusicTrack>?,
        shuffled: Boolean?,
        from: MusicPlaybackLaunchContext
    ) {
        val url = next?.url
        if (next != null && url != null) {
            // Acts as a toggle for the loaded track. A request for the playing track pauses it,
            // and another request while it is paused resumes it. A different track, or the same
            // one when stopped or idle, starts from its beginning.
            if (currentTrack == next && player.state == MusicStoriesPlayer.State.Playing) {
                release()
            } else if (currentTrack == next && player.state == MusicStoriesPlayer.State.Paused) {
                player.resume()
            } else {
                playCurrentTrack(next)
            }
        }
    }

    override fun playObservableTracks(
        observable: Observable<out MutableList<MusicTrack>>,
        fromPlaylist: MutableList<MusicTrack>?,
        launchContext: MusicPlaybackLaunchContext,
        isShuffled: Boolean
    ) {
    }

    override fun isTrackInQueue(uid: String) = false

    override fun isLoading(): Boolean = true
}
