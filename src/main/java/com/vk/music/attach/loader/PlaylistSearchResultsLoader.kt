/*
 * Runs a paged playlist search and keeps its state across pages. load resets that state and asks
 * for the first page, and loadMore asks for the next one. Each answer is split into others'
 * playlists and the user's own before the listeners hear of it. Only one request runs at a time;
 * it is held in request until it ends or the fragment is destroyed.
 */
package com.vk.music.attach.loader

import androidx.fragment.app.Fragment
import com.vk.api.audio.AudioSearchPlaylists
import com.vk.bridges.AuthBridge
import com.vk.music.dto.PlaylistSearchResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The picker's search over playlists, kept by the host for its search screen: the playlists found
 * of others, and the user's own found. Its listener hears when a search starts and when its first
 * page is in (onLoadingStarted: the result to show is the loader's), each further page
 * (onResultsLoaded), a failed first page (onLoadingError) and a failed further one
 * (onLoadingCancelled).
 */
class PlaylistSearchResultsLoader : Fragment() {

    interface Listener {
        fun onLoadingStarted(loader: PlaylistSearchResultsLoader)
        fun onResultsLoaded(loader: PlaylistSearchResultsLoader, result: PlaylistSearchResult)
        fun onLoadingError(loader: PlaylistSearchResultsLoader, error: String)
        fun onLoadingCancelled(loader: PlaylistSearchResultsLoader, error: String)
    }

    var result: PlaylistSearchResult? = null
        private set
    var error: Throwable? = null
        private set

    private var query = ""
    private var offset = 0
    /**
     * True only when the last page came back full, with PAGE_SIZE items.
     */
    private var canLoadMore = false
    private var request: Disposable? = null
    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Only stored: call load() after it, since loadMore would go on paging the new query from the
     * old offset.
     */
    fun setQuery(query: String) {
        this.query = query
    }

    fun canLoadMore(): Boolean = canLoadMore && request == null

    /** Searches the query from its first page. */
    fun load() {
        request?.dispose()
        request = null
        result = null
        error = null
        offset = 0
        // A copy of the list is walked so that a listener may add or remove listeners inside its
        // callback without a ConcurrentModificationException.
        ArrayList(listeners).forEach { it.onLoadingStarted(this) }
        search()
    }

    fun loadMore() {
        if (canLoadMore()) search()
    }

    private fun search() {
        // Read before the request starts: offset 0 means the answer replaces result, and anything
        // else appends to it.
        val first = offset == 0
        val userId = AuthBridge.get().getUserId()
        request = AudioSearchPlaylists(query, offset, PAGE_SIZE).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ playlists ->
                request = null
                // Advances by what came back, not by PAGE_SIZE: pages of 50 and then 12 leave
                // offset at 62 and canLoadMore false.
                offset += playlists.size
                canLoadMore = playlists.size >= PAGE_SIZE
                val (own, others) = playlists.partition { it.ownerId == userId }
                val page = PlaylistSearchResult(others, own)
                val current = result
                if (first || current == null) {
                    result = page
                    ArrayList(listeners).forEach { it.onLoadingStarted(this) }
                } else {
                    result = PlaylistSearchResult(current.playlists + others, current.otherPlaylists + own)
                    ArrayList(listeners).forEach { it.onResultsLoaded(this, page) }
                }
            }, {
                request = null
                val message = it.message.orEmpty()
                if (first) {
                    error = it
                    ArrayList(listeners).forEach { l -> l.onLoadingError(this, message) }
                } else {
                    ArrayList(listeners).forEach { l -> l.onLoadingCancelled(this, message) }
                }
            })
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 50
    }
}
