/*
 * Runs the picker's music search as a fragment the host can keep. With an empty query it pages the
 * user's music; otherwise it pages a search for the query. Each page is split by track owner into
 * the user's own tracks and the rest. A first page replaces the result and fires onResultChanged;
 * a later page is appended and fires onMoreResultsLoaded with that page alone. A failure fires
 * onLoadingFailed for a first page and onLoadMoreFailed for a later one.
 */
package com.vk.music.attach.loader

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.vk.api.audio.AudioGet
import com.vk.api.audio.AudioSearch
import com.vk.bridges.AuthBridge
import com.vk.dto.music.MusicTrack
import com.vk.music.dto.MusicSearchResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The picker's search over music, kept by the host for the search screen. A query's tracks come
 * split in two: the user's own (their music) and the others found. With no query, the user's
 * music is the result.
 */
class MusicSearchResultsLoader : Fragment() {

    interface Callback {
        fun onResultChanged(loader: MusicSearchResultsLoader)
        fun onMoreResultsLoaded(loader: MusicSearchResultsLoader, result: MusicSearchResult)
        fun onLoadingFailed(loader: MusicSearchResultsLoader, query: String)
        fun onLoadMoreFailed(loader: MusicSearchResultsLoader, query: String)
    }

    var result: MusicSearchResult? = null
        private set
    var error: Throwable? = null
        private set

    /**
     * The empty query pages the user's music instead of searching.
     */
    private var query = ""
    /**
     * Counts all tracks received, before the split; the next page starts here.
     */
    private var offset = 0
    private var canLoadMore = false
    private var request: Disposable? = null
    private val callbacks = ArrayList<Callback>()

    fun addListener(callback: Callback) {
        callbacks.add(callback)
    }

    fun removeListener(callback: Callback) {
        callbacks.remove(callback)
    }

    /**
     * False while a page is on its way, so loadMore never starts a second request.
     */
    fun canLoadMore(): Boolean = canLoadMore && request == null

    /** A new query drops the result of the last one. */
    fun setQuery(query: String) {
        // The same query keeps its result; loading again is left to reload.
        if (query == this.query) return
        this.query = query
        request?.dispose()
        request = null
        result = null
        error = null
    }

    fun reload() {
        request?.dispose()
        request = null
        result = null
        error = null
        offset = 0
        load()
    }

    fun loadMore() {
        if (canLoadMore()) load()
    }

    private fun load() {
        // Decided before the request, so the handlers know which kind of page they got.
        val first = offset == 0
        // Captured, so the failure callbacks report the query this request was made for.
        val query = query
        val ownerId = AuthBridge.get().getUserId()
        val page: Observable<List<MusicTrack>> =
            if (query.isEmpty()) AudioGet(ownerId, offset, PAGE_SIZE).toObservable()
            else AudioSearch(query, offset, PAGE_SIZE).toObservable()
        request = page.observeOn(AndroidSchedulers.mainThread()).subscribe({ tracks ->
            request = null
            offset += tracks.size
            canLoadMore = tracks.size >= PAGE_SIZE
            // Example: a page of 50 tracks with 12 owned by the user gives 12 own and 38 other
            // tracks, the offset grows by 50, and more can load.
            val (own, other) = tracks.partition { it.ownerId == ownerId }
            val loaded = MusicSearchResult(own, other)
            val current = result
            if (first || current == null) {
                result = loaded
                ArrayList(callbacks).forEach { it.onResultChanged(this) }
            } else {
                // Both lists grow by this page's share, while the callback gets only the new page.
                result = MusicSearchResult(current.tracks + own, current.otherTracks + other)
                ArrayList(callbacks).forEach { it.onMoreResultsLoaded(this, loaded) }
            }
        }, {
            request = null
            // Only a failed first page sets error; a failed later page leaves the result and
            // canLoadMore as they were.
            if (first) {
                error = it
                ArrayList(callbacks).forEach { c -> c.onLoadingFailed(this, query) }
            } else {
                ArrayList(callbacks).forEach { c -> c.onLoadMoreFailed(this, query) }
            }
        })
    }

    override fun onDestroy() {
        // Cancels the running request, so no callback fires after the fragment is destroyed.
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * Page size for both the music and the search requests; a shorter page ends the paging.
         */
        private const val PAGE_SIZE = 50
        private const val ARG_SELECTION_COUNT = "MusicSearchResultsLoader.arg.selectionCount"

        /** The loader's arguments: how many tracks were picked when the search opened. */
        @JvmStatic
        fun createArgs(selectionCount: Int): Bundle = Bundle().apply { putInt(ARG_SELECTION_COUNT, selectionCount) }
    }
}
