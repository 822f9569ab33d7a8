/*
 * Sends add, delete and add-to-playlist requests for a track and records in two id sets the
 * outcome of those made here, so isInPlaylist reflects them while the track object itself stays
 * unchanged. Every request is held in one CompositeDisposable, and its result goes to a copy of
 * the listener list so listeners may remove themselves while notified. saveState and restoreState
 * carry the two sets across recreation.
 */
package com.vk.music.model.track

import android.content.Context
import android.os.Bundle
import com.vk.api.audio.AudioAdd
import com.vk.api.audio.AudioAddToPlaylist
import com.vk.api.audio.AudioDelete
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.bridges.AuthBridge
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.common.MusicTrackModel
import com.vk.music.player.PlayerModel
import com.vk.music.stats.MusicStatsRefer
import com.vk.music.stats.MusicStatsTracker
import io.reactivex.disposables.CompositeDisposable

/**
 * The player screen's track actions through the server: [play] adds the track to the user's music,
 * [playFromPlaylist] deletes it from there (no playlist) or adds it to the playlist given. The
 * listeners hear of each result; a track added or deleted here is remembered while the model lives.
 */
class MusicTrackModelImpl(
    private val playerModel: PlayerModel,
    private val boomModel: BoomModel?,
    private val authBridge: AuthBridge,
    private val statsTracker: MusicStatsTracker?
) : MusicTrackModel {

    private val listeners = ArrayList<MusicTrackModel.Callback>()
    /**
     * Both sets hold ids from mid(). An id moves between them as adds and deletes succeed, so
     * after either handler runs it is never in both.
     */
    private val added = HashSet<String>()
    private val deleted = HashSet<String>()
    private val disposables = CompositeDisposable()

    override fun onStart() {}

    override fun onDestroy() {
        // Clearing disposes the requests still running, so their results reach no listener after
        // destroy.
        disposables.clear()
        listeners.clear()
    }

    override fun restoreState(bundle: Bundle) {
        // Restored ids are added to whatever the sets already hold.
        bundle.getStringArrayList(KEY_ADDED)?.let { added.addAll(it) }
        bundle.getStringArrayList(KEY_DELETED)?.let { deleted.addAll(it) }
    }

    override fun saveState(): Bundle = Bundle().apply {
        putStringArrayList(KEY_ADDED, ArrayList(added))
        putStringArrayList(KEY_DELETED, ArrayList(deleted))
    }

    override fun addListener(listener: MusicTrackModel.Callback) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: MusicTrackModel.Callback) {
        listeners.remove(listener)
    }

    override fun getCurrentTrack(): MusicTrack? = playerModel.currentTrack

    /** The track is in the user's music: it is theirs, or was added here, and was not deleted here. */
    override fun isInPlaylist(track: MusicTrack): Boolean {
        // A delete made here wins over everything. A current user's track deleted here reads
        // false, and another owner's track added here reads true.
        val id = track.mid()
        if (deleted.contains(id)) return false
        return added.contains(id) || authBridge.isCurrentUser(track.ownerId)
    }

    override fun isDownloaded(track: MusicTrack): Boolean = false

    override fun play(track: MusicTrack, context: Context?, mplc: MusicPlaybackLaunchContext) {
        // The launch context's source goes with the request. On success the track counts as added,
        // even if it was deleted here before.
        disposables.add(AudioAdd(track, mplc.source).toUiObservable().subscribe({
            val id = track.mid()
            deleted.remove(id)
            added.add(id)
            listeners.toList().forEach { it.onTrackChanged(this, track, null, false) }
        }, { error -> listeners.toList().forEach { it.onTrackFailed(this, track, error as? VKApiExecutionException, false) } }))
    }

    override fun playFromPlaylist(track: MusicTrack, playlist: Playlist?, referrer: MusicStatsRefer?) {
        if (playlist != null) {
            disposables.add(AudioAddToPlaylist(track, playlist, referrer?.getSource()).toUiObservable().subscribe({
                // The playlist result isn't recorded in the sets; listeners get the playlist with
                // or without an error.
                listeners.toList().forEach { it.onPlaylistChanged(this, playlist, null, false) }
            }, { error -> listeners.toList().forEach { it.onPlaylistChanged(this, playlist, error as? VKApiExecutionException, false) } }))
            return
        }
        disposables.add(AudioDelete(track).toUiObservable().subscribe({ done ->
            if (done) {
                val id = track.mid()
                added.remove(id)
                deleted.add(id)
            }
            listeners.toList().forEach { it.onTrackChanged(this, track, null, false) }
        }, { error -> listeners.toList().forEach { it.onTrackFailed(this, track, error as? VKApiExecutionException, false) } }))
    }

    private companion object {
        const val KEY_ADDED = "MusicTrackModelImpl.added"
        const val KEY_DELETED = "MusicTrackModelImpl.deleted"
    }
}
