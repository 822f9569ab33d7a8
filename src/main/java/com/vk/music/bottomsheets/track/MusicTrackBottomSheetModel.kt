/*
 * Backs a track sheet by passing its checks and changes on to the track model, the player and,
 * when present, boomModel, using its own launch context wherever a caller passes none. loadTrack
 * must run before canOpenPodcast, which reads the kept track; getTrack only maps and keeps
 * nothing. loadSimilarTracks hands the search results, minus the given track, straight to the
 * player.
 */
package com.vk.music.bottomsheets.track

import android.content.Context
import com.vk.api.audio.AudioSearch
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.l.ModernMusicTrackModel
import com.vk.music.player.PlayerModel
import io.reactivex.Observable

/**
 * The track sheet's model over the track model (the user's music and playlists through the
 * server) and the player: [trackMapper] gives the track of the sheet's item, [loadTrack] keeps it.
 */
class MusicTrackBottomSheetModel<T>(
    private val trackMapper: (T) -> MusicTrack,
    private val launchContext: MusicPlaybackLaunchContext,
    private val playlist: Playlist?,
    private val downloadable: Boolean,
    private val trackModel: ModernMusicTrackModel,
    private val boomModel: BoomModel?,
    private val playerModel: PlayerModel
) : MusicTrackBottomSheetActionsModel<T> {

    /**
     * Set by loadTrack and cleared by dismiss; canOpenPodcast reads only this field, so it is
     * false while the field is null.
     */
    private var track: MusicTrack? = null

    fun loadTrack(item: T): MusicTrack = trackMapper(item).also { track = it }

    /** The sheet closed: nothing is kept. */
    fun dismiss() {
        track = null
    }

    override fun getTrack(item: T): MusicTrack = trackMapper(item)

    override fun getLaunchContext() = launchContext

    override fun getPlaylist() = playlist

    override fun isDownloadable() = downloadable

    /**
     * A track already marked added is never offered for adding, whatever the track model says.
     */
    override fun canAddMusic(track: MusicTrack) = !track.added && trackModel.canAddTrack(track)

    override fun canRemoveMusic(track: MusicTrack) = trackModel.canDeleteTrack(track)

    /** A podcast episode names its podcast by its owner. */
    override fun canOpenPodcast() = track?.isPodcast == true && track?.ownerId != 0

    /**
     * Marks the track object added on success, so canAddMusic turns false for it without a reload.
     */
    override fun addMusic(track: MusicTrack, context: MusicPlaybackLaunchContext?): Observable<Boolean> =
        trackModel.addTrack(track, context ?: launchContext).doOnNext { if (it) track.added = true }

    override fun removeMusic(track: MusicTrack): Observable<Boolean> = trackModel.deleteTrack(track, launchContext)

    override fun removeMusicFromPlaylist(track: MusicTrack, playlist: Playlist): Observable<*> =
        trackModel.removeFromPlaylist(track, playlist)

    override fun addMusicToPlaylist(track: MusicTrack, playlist: Playlist, context: MusicPlaybackLaunchContext?): Observable<*> =
        trackModel.addToPlaylist(track, playlist, context ?: launchContext)

    /**
     * Faving is adding to the user's music, and unfaving is removing it; unFaveAudio goes through
     * removeMusic, which uses this model's launchContext.
     */
    override fun faveAudio(track: MusicTrack, context: MusicPlaybackLaunchContext?) = addMusic(track, context)

    override fun unFaveAudio(track: MusicTrack, context: MusicPlaybackLaunchContext?) = removeMusic(track)

    /** The artist's other tracks, queued after the current one. */
    override fun loadSimilarTracks(track: MusicTrack): Observable<List<MusicTrack>> =
        AudioSearch(track.artist.orEmpty(), 0, SIMILAR_COUNT).toUiObservable()
            .map { found -> found.filter { it != track } }
            .doOnNext { playerModel.playTracksNext(null, it, launchContext) }

    override fun openInBoom(context: Context, track: MusicTrack, from: BoomModel.From, launchContext: MusicPlaybackLaunchContext?) {
        // Does nothing when no boomModel was given.
        boomModel?.play(context, track, from, launchContext ?: this.launchContext)
    }

    private companion object {
        /**
         * Upper bound on search results for loadSimilarTracks; the queued list can be shorter once
         * the track itself is dropped.
         */
        const val SIMILAR_COUNT = 20
    }
}
