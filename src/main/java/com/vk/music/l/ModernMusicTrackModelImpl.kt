/*
 * Each action wraps one API request with toUiObservable and returns the resulting Observable.
 * Playlist additions and removals post a PlaylistTrackEvent to Music on each success emission.
 * deleteTrack and restoreTrack keep a per-instance, in-memory set of deleted tracks, which
 * isTrackDeleted and canDeleteTrack read.
 */
package com.vk.music.l

import com.vk.api.audio.AudioAdd
import com.vk.api.audio.AudioAddToPlaylist
import com.vk.api.audio.AudioDelete
import com.vk.api.audio.AudioRemoveFromPlaylist
import com.vk.api.audio.AudioRestore
import com.vk.bridges.AuthBridge
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.events.PlaylistTrackEvent
import io.reactivex.Observable

/**
 * Track actions through the server: add to and delete from the user's music (a deleted track can
 * be restored while the screen lives), add to and remove from playlists.
 */
class ModernMusicTrackModelImpl : ModernMusicTrackModel {

    /**
     * Matched by MusicTrack equality; a new model instance starts empty, so deletions are
     * forgotten along with this model.
     */
    private val deletedTracks = HashSet<MusicTrack>()

    override fun removeFromPlaylist(musicTrack: MusicTrack, playlist: Playlist): Observable<AudioRemoveFromPlaylist.Result> =
        AudioRemoveFromPlaylist(musicTrack, playlist).toUiObservable()
            .doOnNext { Music.post(PlaylistTrackEvent(musicTrack, playlist)) }

    override fun addToPlaylist(musicTrack: MusicTrack, playlist: Playlist, musicPlaybackLaunchContext: MusicPlaybackLaunchContext): Observable<AudioAddToPlaylist.Result> =
        AudioAddToPlaylist(musicTrack, playlist, musicPlaybackLaunchContext.source).toUiObservable()
            .doOnNext { Music.post(PlaylistTrackEvent(musicTrack, playlist)) }

    override fun addTrack(musicTrack: MusicTrack, musicPlaybackLaunchContext: MusicPlaybackLaunchContext): Observable<Boolean> =
        saveTrack(musicTrack, musicPlaybackLaunchContext).map { it > 0 }

    override fun saveTrack(musicTrack: MusicTrack, musicPlaybackLaunchContext: MusicPlaybackLaunchContext): Observable<Int> =
        AudioAdd(musicTrack, musicPlaybackLaunchContext.source).toUiObservable()

    override fun deleteTrack(musicTrack: MusicTrack, musicPlaybackLaunchContext: MusicPlaybackLaunchContext): Observable<Boolean> =
        AudioDelete(musicTrack).toUiObservable().doOnNext { if (it) deletedTracks.add(musicTrack) }

    override fun restoreTrack(musicTrack: MusicTrack): Observable<Boolean> =
        AudioRestore(musicTrack).toUiObservable().doOnNext { if (it) deletedTracks.remove(musicTrack) }

    /**
     * Adding is offered only for someone else's track that is not restricted; the user's own
     * tracks are never addable.
     */
    override fun canAddTrack(musicTrack: MusicTrack) = !AuthBridge.get().isCurrentUser(musicTrack.ownerId) && !musicTrack.isRestricted

    /**
     * The user's own tracks stay deletable until deleteTrack succeeds for them, and become
     * deletable again once restoreTrack does.
     */
    override fun canDeleteTrack(musicTrack: MusicTrack) = AuthBridge.get().isCurrentUser(musicTrack.ownerId) && !isTrackDeleted(musicTrack)

    override fun canDownloadTrack(musicTrack: MusicTrack) = !musicTrack.isRestricted

    override fun canShareTrack(musicTrack: MusicTrack) = !musicTrack.isRestricted

    /**
     * Asks a player model freshly made by the factory for its current track and compares the two
     * by equality.
     */
    override fun isCurrentTrack(musicTrack: MusicTrack) = Music.Dependencies.playerModelFactory.createPlayerModel().getCurrentTrack() == musicTrack

    override fun isTrackDeleted(musicTrack: MusicTrack) = musicTrack in deletedTracks
}
