/*
 * refresh loads the first page of tracks together with the first playlists and tells listeners
 * once both have arrived. reset appends later pages at an offset equal to the number of tracks
 * already held. The loading flag keeps two loads from overlapping. Every request is held in one
 * CompositeDisposable, which clearQueue and onDestroy clear so late answers are dropped. Listeners
 * hear of a first load through onError, with a null error on success, and of later pages through
 * onTracksError. saveState and restoreState carry the tracks, the playlists, the owner name and
 * the more-pages flag across recreation.
 */
package com.vk.music.model

import android.content.Context
import android.os.Bundle
import com.vk.api.audio.AudioGet
import com.vk.api.audio.AudioGetUserPlaylists
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.bridges.AuthBridge
import com.vk.dto.common.data.UserNotification
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.common.ObservableModel
import com.vk.music.player.PlayerModel
import com.vtosters.lite.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

/**
 * An owner's music (the "My music" tab, MusicContainer): their tracks page by page (audio.get)
 * and their playlists (audio.getPlaylists). Its members as the container reads them:
 * [refresh] is the first load, [clearQueue] starts over (pull to refresh), [isLoading] tells that
 * more tracks remain and [reset] loads the next page; [getName] is the last failed first load's
 * message (the container shows the error then); [isSyncing] tells that the music is the user's own.
 * [getTitle] and [getCount] are the owner and the number of playlists, for the playlists screen.
 */
class MusicModelImpl(
    private val ownerId: Int,
    private val playerModel: PlayerModel,
    private val boomModel: BoomModel,
    private val launchContext: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.COLLECTION
) : ObservableModel<MusicModel.ModelListener>(), MusicModel {

    private var tracks: ArrayList<MusicTrack>? = null
    private val playlists = ArrayList<Playlist>()
    private var playlistsCount = 0
    private var owner: String? = null
    private var error: String? = null
    private var hasMore = false
    private var loading = false
    private var context: Context? = null
    private val disposables = CompositeDisposable()

    override fun refresh() {
        // A call during any load is ignored; clearQueue clears the flag first to force a new first
        // load.
        if (loading) return
        loading = true
        // Asks for up to PLAYLISTS_COUNT playlists of every kind, from the start.
        val playlistsPage = AudioGetUserPlaylists(ownerId, "all", null, PLAYLISTS_COUNT).toUiObservable()
        // zip waits for both answers; if either request fails, the error branch runs once and
        // nothing from the other request is kept.
        disposables.add(Observable.zip(AudioGet(ownerId, 0, PAGE_SIZE).toUiObservable(), playlistsPage,
            BiFunction { page: List<MusicTrack>, lists: com.vk.dto.music.UserPlaylists -> page to lists })
            .subscribe({ (page, lists) ->
                loading = false
                error = null
                tracks = ArrayList(page)
                // A full page suggests more: 100 tracks gives true and 37 gives false. An owner
                // with exactly 100 tracks costs one more request, which comes back empty and sets
                // the flag to false.
                hasMore = page.size >= PAGE_SIZE
                playlists.clear()
                playlists.addAll(lists.playlists)
                // Counts the playlists received, at most PLAYLISTS_COUNT, not a server total.
                playlistsCount = lists.playlists.size
                owner = lists.owner?.name
                notifyObservers { it.onError(this, null) }
            }, { e ->
                loading = false
                // Errors that are not API errors are wrapped with code -1 and the throwable's
                // message, or empty text when it has none.
                val apiError = e as? VKApiExecutionException ?: VKApiExecutionException(-1, "", e.message ?: "")
                // Kept for getName and cleared by the next successful first load.
                error = apiError.message ?: ""
                notifyObservers { it.onError(this, apiError) }
            }))
    }

    override fun clearQueue() {
        // Disposed requests never run their callbacks, so the loading flag must be reset here or
        // refresh would return at once.
        disposables.clear()
        loading = false
        refresh()
    }

    override fun reset() {
        // There is nothing to page until a first load has succeeded or state has been restored.
        val loaded = tracks ?: return
        if (loading || !hasMore) return
        loading = true
        // The offset is the number of tracks already held, so after one full page the request
        // starts at 100.
        disposables.add(AudioGet(ownerId, loaded.size, PAGE_SIZE).toUiObservable().subscribe({ page ->
            loading = false
            hasMore = page.size >= PAGE_SIZE
            loaded.addAll(page)
            // Listeners get a copy, so later appends do not change a list they hold.
            notifyObservers { it.onTracksError(this, ArrayList(loaded), null) }
        }, { e ->
            loading = false
            // A failed page leaves the tracks and hasMore as they were, so the next reset asks for
            // the same page again.
            notifyObservers { it.onTracksError(this, null, e as? VKApiExecutionException ?: VKApiExecutionException(-1, "", e.message ?: "")) }
        }))
    }

    override fun isLoading() = hasMore

    override fun getName(): String? = error

    override fun isSyncing() = AuthBridge.get().isCurrentUser(ownerId)

    override fun getTracks(): List<MusicTrack>? = tracks

    override fun getPlaylists(): List<Playlist> = playlists

    /**
     * Returns the held playlist with the same uniqueId, or the argument itself when none matches.
     */
    override fun updatePlaylist(playlist: Playlist): Playlist = playlists.firstOrNull { it.uniqueId == playlist.uniqueId } ?: playlist

    override fun getCount() = playlistsCount

    override fun getTitle(): String? = owner

    /**
     * Before the first load the count is 0.
     */
    override fun getSubtitle(context: Context): String =
        context.resources.getQuantityString(R.plurals.music_tracks, tracks?.size ?: 0, tracks?.size ?: 0)

    override fun getIcon(): String? = null

    override fun hasIcon() = false

    override fun getLaunchContext() = launchContext

    override fun bindContext(context: Context) {
        this.context = context
    }

    override fun addListener(l: MusicModel.ModelListener) = addObserver(l)

    override fun removeListener(l: MusicModel.ModelListener) = removeObserver(l)

    override fun getBoomModel() = boomModel

    override fun getPlayerModel() = playerModel

    /** The tracks come from the server: none is kept on the device. */
    override fun isOffline() = false

    override fun isShuffled() = playerModel.isShuffleEnabled

    /** No notification is sent to the music screen in this build. */
    override fun getNotifications(): List<UserNotification>? = null

    override fun onStart() {}

    override fun onDestroy() {
        // Pending requests are disposed so their callbacks never reach listeners after the end.
        disposables.clear()
        context = null
        super.onDestroy()
    }

    override fun saveState(): Bundle = Bundle().apply {
        // Tracks are saved only once loaded. The error text, the loading flag and playlistsCount
        // are not saved; the count is rebuilt from the list on restore.
        tracks?.let { putParcelableArrayList(KEY_TRACKS, it) }
        putParcelableArrayList(KEY_PLAYLISTS, playlists)
        putString(KEY_OWNER, owner)
        putBoolean(KEY_MORE, hasMore)
    }

    override fun restoreState(bundle: Bundle) {
        bundle.getParcelableArrayList<MusicTrack>(KEY_TRACKS)?.let { tracks = it }
        bundle.getParcelableArrayList<Playlist>(KEY_PLAYLISTS)?.let { playlists.clear(); playlists.addAll(it); playlistsCount = it.size }
        owner = bundle.getString(KEY_OWNER)
        // An absent flag reads as false, so no further page is requested until the next refresh.
        hasMore = bundle.getBoolean(KEY_MORE)
    }

    private companion object {
        /**
         * Also the threshold for hasMore: only a page of at least this size implies another.
         */
        const val PAGE_SIZE = 100
        const val PLAYLISTS_COUNT = 10
        const val KEY_TRACKS = "MusicModelImpl.tracks"
        const val KEY_PLAYLISTS = "MusicModelImpl.playlists"
        const val KEY_OWNER = "MusicModelImpl.owner"
        const val KEY_MORE = "MusicModelImpl.more"
    }
}
