/*
 * Holds one list of playlists for the UI. Pages are fetched through a request factory, kept in a
 * shared state container and announced to registered listeners, and app-wide playlist events edit
 * the loaded list in place. loadPlaylists runs at most one request at a time and stores the
 * server's next-page cursor in the container's searchQuery. reload() passes that cursor back for
 * the following page, and refresh() clears it before fetching again from the start. The container
 * is the only state saved to and restored from SerializerCache, so a restore replaces everything
 * the model knows.
 */
package com.vk.music.playlist

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.common.cache.SerializerCache
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistOwner
import com.vk.dto.music.UserPlaylists
import com.vk.music.common.Music
import com.vk.music.common.ObservableModel
import com.vk.music.events.PlaylistCreatedEvent
import com.vk.music.events.PlaylistDeletedEvent
import com.vk.music.events.PlaylistEvent
import com.vk.music.events.PlaylistToggledEvent
import com.vk.music.events.PlaylistUpdatedEvent
import com.vk.music.logger.MusicLogger
import com.vk.music.stats.MusicStatsRefer
import com.vk.music.f.a.UniversalPlaylistFilter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * The constructor copies the builder's settings into the container and subscribes to playlist
 * events at once; that subscription is disposed only in onDestroy.
 */
internal class MusicPlaylistsModelImpl private constructor(builder: MusicPlaylistsModelImpl.Builder) : ObservableModel<PlaylistsModel.Listener>(), PlaylistsModel {

    /**
     * Non-null while a page request is pending; loadPlaylists starts no other request until a
     * callback clears it.
     */
    private var requestSubscription: Disposable? = null
    private val requestFactory: PlaylistsModel.RequestFactory<UserPlaylists>
    private val eventsSubscription: Disposable
    /**
     * Message of the last failed load; refresh clears it and getSearchQuery returns it.
     */
    private var errorMessage: String? = null

    private var dataContainer = MusicPlaylistsModelDataContainer()

    init {
        requestFactory = builder.requestFactory
        dataContainer.editable = builder.isEditable
        dataContainer.title = builder.title
        dataContainer.refreshing = builder.isRefreshing
        dataContainer.loadingMore = builder.isLoadingMore
        dataContainer.fromCache = builder.isFromCache
        dataContainer.searchQuery = builder.searchQuery
        dataContainer.fromPlaylistId = builder.fromPlaylistId
        // Reads the refreshing flag set just above, so this line must stay after it: a builder
        // with setRefreshing(true) starts at offset 3, any other at 0.
        dataContainer.offset = if (isSelectionMode()) REFRESHING_LABEL_POSITION else 0
        dataContainer.tracks = builder.tracks

        // Each PlaylistEvent on the shared bus is logged first, then applied to this model's list.
        eventsSubscription = Music
                .events
                .ofType(PlaylistEvent::class.java)
                .doOnNext(MusicEventLogConsumer)
                .subscribe(MusicEventsConsumer(this))
    }

    val fromPlaylistIdValue get() = dataContainer.fromPlaylistId

    /**
     * Returns the builder's fromPlaylistId, or the unknown marker when the builder got null.
     */
    override fun getOwnerId(): Long? {
        return fromPlaylistIdValue
    }

    override fun isLoading(): Boolean {
        return dataContainer.loadingMore
    }

    override fun refresh() {
        // Clearing playlists makes the next response go through the first-page branch and replace
        // the list; a load still running (for the filter before) is dropped, so its answer can't take that place.
        requestSubscription?.dispose()
        requestSubscription = null
        dataContainer.playlists = null
        dataContainer.searchQuery = null
        errorMessage = null
        release()
    }

    /**
     * Starts a load with an empty query; the call is dropped while a request is pending.
     */
    override fun release() {
        loadPlaylists("")
    }

    override fun getOwner(): PlaylistOwner? {
        return dataContainer.owner
    }

    override fun getSearchQuery(): String? {
        return errorMessage
    }

    override fun getCount(): Int {
        return dataContainer.offset
    }

    override fun getTitle(context: Context?): String? {
        return dataContainer.title
    }

    override fun isSearching(): Boolean {
        // True only for a container marked fromCache that already holds at least one playlist.
        return dataContainer.fromCache && !dataContainer.playlists.isNullOrEmpty()
    }

    override fun getPlaylists(): List<Playlist>? {
        return dataContainer.playlists
    }

    override fun getTracks(): List<MusicTrack>? {
        return dataContainer.tracks
    }

    override fun isAllLoaded(): Boolean {
        return dataContainer.editable
    }

    override fun isFiltersEnabled(): Boolean {
        // True only when neither the refreshing flag nor loadingMore is set; setPosition checks
        // this before changing the offset.
        return !isSelectionMode() && !isLoading()
    }

    override fun reload() {
        // Does nothing when no cursor is stored, as before the first response or after refresh.
        dataContainer.searchQuery?.let { loadPlaylists(it) }
    }

    override fun isRefreshing(): Boolean {
        // True while the last response left a non-empty next-page cursor; a null or empty nextFrom
        // gives false.
        return !dataContainer.searchQuery.isNullOrEmpty()
    }

    /**
     * True once a first page has arrived or a restored container holds a list, even an empty one.
     */
    override fun isLoaded(): Boolean = dataContainer.playlists != null

    override fun onStart() {}

    override fun onDestroy() {
        super.onDestroy()
        eventsSubscription.dispose()
        requestSubscription?.dispose()
    }

    /**
     * Every instance writes under the same fixed key; the returned Bundle carries nothing.
     */
    override fun saveState(): Bundle {
        SerializerCache.save(CACHE_ID, dataContainer)
        return Bundle.EMPTY
    }

    @SuppressLint("CheckResult")
    override fun restoreState(bundle: Bundle?) {
        // The bundle is ignored. The cached container replaces the current one whenever the load
        // emits, and this subscription is not kept, so onDestroy cannot cancel it.
        SerializerCache.load<MusicPlaylistsModelDataContainer>(CACHE_ID).subscribe(
                Consumer { cached -> dataContainer = cached }
        )
    }

    /**
     * Example: with filters enabled, setPosition(5) sets offset 5 and refresh reloads from the
     * first page at that offset; in selection mode or while loadingMore the call is ignored.
     */
    override fun setPosition(offset: Int) {
        if (isFiltersEnabled()) {
            dataContainer.offset = offset
            refresh()
        }
    }

    override fun addListener(listener: PlaylistsModel.Listener) {
        addObserver(listener)
    }

    override fun removeListener(listener: PlaylistsModel.Listener) {
        removeObserver(listener)
    }

    /**
     * Edits happen only once a first page has loaded; while playlists is null every branch skips
     * its change.
     */
    private class MusicEventsConsumer(private val impl: MusicPlaylistsModelImpl) : Consumer<PlaylistEvent> {
        override fun accept(events: PlaylistEvent) {
            // An added toggle puts the playlist at the top; the lookup below still runs, but only
            // a removal toggle acts on it.
            if (events is PlaylistToggledEvent) {
                impl.dataContainer.playlists?.let {
                    if (events.isAdded) {
                        it.add(0, events.playlist)
                        impl.notifyObservers(object : ObservableModel.Acceptor<PlaylistsModel.Listener> {
                            override fun accept(listener: PlaylistsModel.Listener) {
                                listener.onPlaylistChanged(impl, events.playlist, true)
                            }
                        })
                    } else Unit
                }
            } else if (events is PlaylistCreatedEvent) {
                // A created playlist is inserted at the top and listeners are called through
                // onPlaylistRemoved with it.
                impl.dataContainer.playlists?.let {
                    it.add(0, events.playlist)
                    impl.notifyObservers(object : ObservableModel.Acceptor<PlaylistsModel.Listener> {
                        override fun accept(listener: PlaylistsModel.Listener) {
                            listener.onPlaylistRemoved(impl, events.playlist)
                        }
                    })
                }
            }

            // A result of -1 ends handling, so deletes, removal toggles and updates of playlists
            // not in the list change nothing.
            val index = UniversalPlaylistFilter.indexOf(events.playlist, impl.getPlaylists())
            if (index == -1) return

            if (events is PlaylistDeletedEvent) {
                impl.dataContainer.playlists?.let {
                    val removed = it.removeAt(index)
                    impl.notifyObservers(object : ObservableModel.Acceptor<PlaylistsModel.Listener> {
                        override fun accept(listener: PlaylistsModel.Listener) {
                            // The removal happens once before notifying, so every listener gets
                            // the same removed playlist.
                            listener.onPlaylistDeleted(impl, removed)
                        }
                    })
                }
            } else if (events is PlaylistToggledEvent) {
                // A removal toggle drops the entry at the found index and reports it with false.
                if (!events.isAdded) {
                    impl.dataContainer.playlists?.let {
                        val removed = it.removeAt(index)
                        impl.notifyObservers(object : ObservableModel.Acceptor<PlaylistsModel.Listener> {
                            override fun accept(listener: PlaylistsModel.Listener) {
                                listener.onPlaylistChanged(impl, removed, false)
                            }
                        })
                    }
                }
            } else if (events is PlaylistUpdatedEvent) {
                impl.dataContainer.playlists?.let {
                    // Replaces the entry in place, keeping its position; listeners are called
                    // through onPlaylistAdded.
                    it[index] = events.playlist
                    impl.notifyObservers(object : ObservableModel.Acceptor<PlaylistsModel.Listener> {
                        override fun accept(listener: PlaylistsModel.Listener) {
                            listener.onPlaylistAdded(impl, events.playlist)
                        }
                    })
                }
            }
        }
    }

    /**
     * Asks for 20 playlists at the current offset. A null request from the factory, or a null
     * observable, starts nothing and leaves no request pending.
     */
    fun loadPlaylists(searchQuery: String?) {

        // Calls made while a request is pending are dropped, not queued.
        if (requestSubscription != null) {
            return // If already loading
        }

        val request = requestFactory.createRequest(this, searchQuery, REQUESTED_PLAYLISTS_COUNT, dataContainer.offset)
        if (request == null) {
            return
        }
        requestSubscription = request.toUiObservable()?.subscribe(Consumer {
            // Cleared first, so a listener reacting below can start the next load.
            requestSubscription = null

            // The container's searchQuery holds the server's next-page cursor, which reload()
            // passes back.
            dataContainer.searchQuery = it.playlists.nextFrom

            // The owner is taken from the first response that finds none and is kept after that.
            if (dataContainer.owner == null) {
                this.dataContainer.owner = it.owner
            }

            // With no list yet (first load or after refresh), the response list is taken as is and
            // listeners get onStart. Otherwise the page is appended and only the new page goes to
            // onPlaylistsLoaded; example: 20 loaded plus a 20-item page gives 40, and listeners
            // receive the 20 new ones.
            if (dataContainer.playlists == null) {
                this.dataContainer.playlists = it.playlists
                notifyObservers(object: ObservableModel.Acceptor<PlaylistsModel.Listener> {
                    override fun accept(dest: PlaylistsModel.Listener) {
                        dest.onStart(this@MusicPlaylistsModelImpl)
                    }
                })
            } else {
                this.dataContainer.playlists?.let { playlists ->
                    playlists.addAll(it.playlists)
                    notifyObservers(object: ObservableModel.Acceptor<PlaylistsModel.Listener> {
                        override fun accept(dest: PlaylistsModel.Listener) {
                            dest.onPlaylistsLoaded(this@MusicPlaylistsModelImpl, it.playlists)
                        }
                    })
                }
            }
        }, Consumer {
            // Cleared so a later reload or refresh can try again.
            requestSubscription = null
            // Every error is logged and reported; one that is not the server's (no network, an
            // answer that can't be read) goes as a VKApiExecutionException of code -1.
            (it as? VKApiExecutionException ?: VKApiExecutionException(-1, "", it.message ?: "")).let {
                MusicLogger.logError(it)
                errorMessage = it.message
                // With nothing loaded, listeners get onFailure; with a list already held they get
                // onError, and the list is kept.
                if (dataContainer.playlists == null) {
                    notifyObservers(object: ObservableModel.Acceptor<PlaylistsModel.Listener> {
                        override fun accept(dest: PlaylistsModel.Listener) {
                            dest.onFailure(this@MusicPlaylistsModelImpl, it)
                        }
                    })
                } else {
                    notifyObservers(object: ObservableModel.Acceptor<PlaylistsModel.Listener> {
                        override fun accept(dest: PlaylistsModel.Listener) {
                            dest.onError(this@MusicPlaylistsModelImpl, it)
                        }
                    })
                }
            }
        })
    }

    override fun isSelectionMode(): Boolean {
        // Selection mode is the container's refreshing flag, set through Builder.setRefreshing.
        return dataContainer.refreshing
    }

    companion object {
        /**
         * Offset a selection-mode model starts at.
         */
        private const val REFRESHING_LABEL_POSITION = 3
        /**
         * One key shared by every instance, so saves overwrite each other.
         */
        private const val CACHE_ID = "MusicPlaylistsModelImpl.cache"
        private const val REQUESTED_PLAYLISTS_COUNT = 20
    }

    private object MusicEventLogConsumer : Consumer<PlaylistEvent> {
        override fun accept(events: PlaylistEvent) {
            MusicLogger.log(events)
        }
    }

    /**
     * Settings are collected through chained setters that each return the builder; build() hands
     * it to the private constructor, which copies the values once.
     */
    class Builder(val requestFactory: PlaylistsModel.RequestFactory<UserPlaylists>, refer: MusicStatsRefer) {

        var isEditable: Boolean = false
            private set
        var isRefreshing: Boolean = false
            private set
        var isLoadingMore: Boolean = false
            private set
        var title: String? = null
            private set
        var searchQuery: String? = null
            private set
        var isFromCache: Boolean = false
            private set
        var fromPlaylistId: Long = PlaylistsModel.UNKNOWN_FROM_PLAYLIST_PID
            private set
        var tracks: List<MusicTrack>? = null
            private set

        fun setTracks(tracks: List<MusicTrack>?): Builder {
            this.tracks = tracks
            return this
        }

        fun setFromPlaylistId(fromPlaylistId: Long?): Builder {
            // Null maps to the unknown-playlist marker.
            this.fromPlaylistId = if (fromPlaylistId != null) fromPlaylistId else PlaylistsModel.UNKNOWN_FROM_PLAYLIST_PID
            return this
        }

        fun setSearchQuery(searchQuery: String?): Builder {
            this.searchQuery = searchQuery
            return this
        }

        fun setFromCache(fromCache: Boolean): Builder {
            this.isFromCache = fromCache
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setEditable(editable: Boolean): MusicPlaylistsModelImpl.Builder {
            this.isEditable = editable
            return this
        }

        fun setLoadingMore(loadingMore: Boolean): MusicPlaylistsModelImpl.Builder {
            this.isLoadingMore = loadingMore
            return this
        }

        fun setRefreshing(refreshing: Boolean): MusicPlaylistsModelImpl.Builder {
            this.isRefreshing = refreshing
            return this
        }

        fun build(): MusicPlaylistsModelImpl {
            return MusicPlaylistsModelImpl(this)
        }
    }
}
