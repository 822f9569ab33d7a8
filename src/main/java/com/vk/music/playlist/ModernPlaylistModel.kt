/*
 * Loads one playlist and keeps its state for a playlist screen. Each request addresses the
 * playlist by the loaded playlist's owner, id and key when there is one, else by the constructor's
 * values. loadFirstPage replaces both the playlist and loadedTracks. loadNextPage appends only
 * tracks not already held. attachTracks adds tracks on the server one by one, then appends them.
 * Follow state lives on the Playlist object, which toggleFollow changes in place. saveState and
 * restoreState carry only the playlist.
 */
package com.vk.music.playlist

import android.os.Bundle
import com.vk.api.audio.AudioAddToPlaylist
import com.vk.api.audio.AudioDeletePlaylist
import com.vk.api.audio.AudioFollowPlaylist
import com.vk.api.audio.AudioGetPlaylist
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import com.vk.music.common.ActiveModel
import com.vk.music.common.MusicPlaybackLaunchContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The model of one playlist screen: the playlist (by owner and id with its access key, or a named
 * playlist of the server's), its tracks as loaded page by page, and whether the user follows it.
 */
class ModernPlaylistModel(
    private val namedPlaylistId: String?,
    private val playlistId: Int,
    private val playlistOwnerId: Int,
    private val accessKey: String?,
    private var playlist: Playlist? = null
) : ActiveModel {
    constructor(apiProvider: Class<*>, playlistId: Int, playlistOwnerId: Int, accessKey: String?, playlist: Playlist?) :
        this(null, playlistId, playlistOwnerId, accessKey, playlist)

    constructor(namedPlaylistId: String, playlist: Playlist?) : this(namedPlaylistId, 0, 0, "", playlist)

    private val loadedTracks = ArrayList<MusicTrack>()

    /** The playlist as last loaded, or as it was opened with; null before the first load of one opened by id. */
    fun getPlaylist(): Playlist? = playlist

    /** The tracks loaded so far, in the playlist's order. */
    fun getLoadedTracks(): List<MusicTrack> = loadedTracks

    /**
     * Results arrive on the main thread, so the doOnNext steps in the load functions change
     * playlist and loadedTracks on that thread.
     */
    private fun request(offset: Int, count: Int, needPlaylist: Boolean): Observable<AudioGetPlaylist.PlaylistWithTracks> {
        val known = playlist
        val ownerId = known?.ownerId ?: playlistOwnerId
        val id = known?.id ?: playlistId
        // The key falls back to the constructor's even with a playlist loaded, whenever that
        // playlist's own key is null.
        val key = known?.accessKey ?: accessKey
        return AudioGetPlaylist(ownerId, id, key, offset, count, needPlaylist).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** Loads the playlist and its first [count] tracks; the loaded tracks start again from them. */
    fun loadFirstPage(launchContext: MusicPlaybackLaunchContext?, count: Int = PAGE_SIZE): Observable<AudioGetPlaylist.PlaylistWithTracks> =
        request(0, count, true).doOnNext {
            // Replaces any playlist passed in, so later requests use the owner, id and key the
            // server returned.
            playlist = it.playlist
            loadedTracks.clear()
            loadedTracks.addAll(it.musicTracks)
        }

    /** Loads [count] tracks from [offset] and adds them to the loaded ones. */
    fun loadNextPage(offset: Int, count: Int = PAGE_SIZE): Observable<AudioGetPlaylist.PlaylistWithTracks> =
        request(offset, count, false).doOnNext { page ->
            loadedTracks.addAll(page.musicTracks.filter { it !in loadedTracks })
        }

    /** Adds [tracks] to the end of the playlist on the server, then to the loaded ones. */
    fun attachTracks(tracks: List<MusicTrack>, refer: String?): Observable<List<MusicTrack>> {
        // With no playlist known, nothing is sent and an empty list is emitted.
        val target = playlist ?: return Observable.just(emptyList())
        // concatMap sends the additions one after another in the given order. If one request
        // fails, the stream ends in an error, and neither loadedTracks nor the count changes, even
        // for tracks the server already added.
        return Observable.fromIterable(tracks)
            .concatMap { AudioAddToPlaylist(it, target, refer).toObservable() }
            .map { it.track }
            .toList().toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { added ->
                loadedTracks.addAll(added)
                // The count grows by the number added: 40 plus 3 added gives 43. This keeps the
                // presenter's has-more check of loaded against tracksCount in step.
                target.tracksCount += added.size
            }
    }

    /** The link of [playlist] as the user has it (their copy where they follow it). */
    fun getLinkFor(playlist: Playlist, launchContext: MusicPlaybackLaunchContext? = null): Observable<Pair<Playlist, PlaylistLink>> {
        val own = playlist.withCurrentUser()
        // No request is made; the pair is emitted at once.
        return Observable.just(own to PlaylistLink(own.id, own.ownerId, own.accessKey))
    }

    /** Whether the user follows [playlist] (has its copy in their music). */
    fun isFollowed(playlist: Playlist?): Boolean = playlist != null && (playlist.isFollowing || playlist.followed != null)

    /** Follows [playlist] (audio.followPlaylist) or, where the user follows it, deletes their copy; gives the new state. */
    fun toggleFollow(playlist: Playlist?, launchContext: MusicPlaybackLaunchContext?): Observable<Boolean> {
        // A null playlist completes with no value and no request.
        playlist ?: return Observable.empty()
        val followed = playlist.followed
        // Whether followed is set picks the direction. With a copy, that copy is deleted by its
        // own owner and id; without one, a follow is requested and its result stored as followed.
        val request: Observable<Boolean> = if (followed != null) {
            AudioDeletePlaylist(followed.ownerId, followed.id).toObservable().map {
                playlist.followed = null
                playlist.isFollowing = false
                false
            }
        } else {
            AudioFollowPlaylist(playlist).toObservable().map {
                playlist.followed = it
                playlist.isFollowing = true
                true
            }
        }
        return request.observeOn(AndroidSchedulers.mainThread())
    }

    override fun onStart() {}

    override fun onDestroy() {}

    override fun restoreState(bundle: Bundle) {
        // A playlist given to the constructor is kept over the saved one.
        if (playlist == null) playlist = bundle.getParcelable(KEY_PLAYLIST)
    }

    /**
     * loadedTracks is not saved.
     */
    override fun saveState(): Bundle = Bundle().apply { putParcelable(KEY_PLAYLIST, playlist) }

    companion object {
        /**
         * Used when a caller passes no count; the presenter passes its helper's page size instead.
         */
        const val PAGE_SIZE = 33
        private const val KEY_PLAYLIST = "ModernPlaylistModel.playlist"
    }
}
