/*
 * Separates the track sheet's actions from where they act. The factories ask its can-methods which
 * rows to show, and the sheet calls the rest on a click, each server change as an Observable to
 * subscribe to. Items of any type T reach a track through getTrack.
 */
package com.vk.music.bottomsheets.track

import android.content.Context
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import io.reactivex.Observable

/** What the track sheet's actions do with the sheet's item of type [T] and its track. */
interface MusicTrackBottomSheetActionsModel<T> {
    fun getTrack(item: T): MusicTrack
    fun getLaunchContext(): MusicPlaybackLaunchContext
    fun getPlaylist(): Playlist?
    fun isDownloadable(): Boolean
    fun canAddMusic(track: MusicTrack): Boolean
    fun canRemoveMusic(track: MusicTrack): Boolean
    fun canOpenPodcast(): Boolean
    /**
     * MusicTrackBottomSheetModel reads a null context as its own launch context.
     */
    fun addMusic(track: MusicTrack, context: MusicPlaybackLaunchContext?): Observable<Boolean>
    fun removeMusic(track: MusicTrack): Observable<Boolean>
    fun removeMusicFromPlaylist(track: MusicTrack, playlist: Playlist): Observable<*>
    fun addMusicToPlaylist(track: MusicTrack, playlist: Playlist, context: MusicPlaybackLaunchContext?): Observable<*>
    fun faveAudio(track: MusicTrack, context: MusicPlaybackLaunchContext?): Observable<Boolean>
    fun unFaveAudio(track: MusicTrack, context: MusicPlaybackLaunchContext?): Observable<Boolean>
    fun loadSimilarTracks(track: MusicTrack): Observable<List<MusicTrack>>
    fun openInBoom(context: Context, track: MusicTrack, from: BoomModel.From, launchContext: MusicPlaybackLaunchContext?)
}
