/*
 * Keeps a paged list and its state for the picker's screens, and tells registered listeners after
 * every page or failure. reload starts again from offset zero and drops what was loaded; loadMore
 * asks from the current size. Only one request runs at a time, and release cancels it. Subclasses
 * only supply request for an offset and a count.
 */
package com.vk.music.attach.loader

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * A list the picker shows, loaded page by page; the host keeps it, so it outlives the screens
 * that show it. A page shorter than [pageSize] is the last one.
 */
abstract class AttachListLoader<T>(private val pageSize: Int = PAGE_SIZE) {

    interface Listener {
        fun onLoaderChanged(loader: AttachListLoader<*>)
    }

    /**
     * Null until the first page arrives, and again after reload; an empty first page makes it an
     * empty list.
     */
    var items: List<T>? = null
        private set
    /**
     * Set only by a failed first page; reload clears it.
     */
    var error: Throwable? = null
        private set
    var canLoadMore = false
        private set

    /**
     * Non-null exactly while a page is on its way; loadMore and loadIfNeeded check it so that no
     * second request starts.
     */
    private var request: Disposable? = null
    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun isLoading(): Boolean = request != null

    /** Loads the first page again; what was loaded goes. */
    fun reload() {
        request?.dispose()
        request = null
        items = null
        error = null
        load(0)
    }

    /** Loads the first page unless it is loaded or loading. */
    fun loadIfNeeded() {
        if (items == null && request == null) reload()
    }

    fun loadMore() {
        if (!canLoadMore || request != null) return
        // Example: with 50 items loaded, the next request starts at offset 50.
        load(items?.size ?: 0)
    }

    fun release() {
        request?.dispose()
        request = null
    }

    protected abstract fun request(offset: Int, count: Int): Observable<List<T>>

    private fun load(offset: Int) {
        request = request(offset, pageSize)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                request = null
                // A first page replaces the list; a later page is appended to it.
                items = if (offset == 0) page else items.orEmpty() + page
                // Example: a full page of 50 leaves more to load; a page of 20, or an empty page,
                // is the last.
                canLoadMore = page.size >= pageSize
                notifyChanged()
            }, {
                request = null
                // A failed next page keeps what was loaded; only a failed first page is an error.
                if (offset == 0) error = it
                canLoadMore = false
                notifyChanged()
            })
    }

    private fun notifyChanged() {
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback.
        ArrayList(listeners).forEach { it.onLoaderChanged(this) }
    }

    companion object {
        const val PAGE_SIZE = 50
    }
}
