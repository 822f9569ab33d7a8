/*
 * Declares how feed pages are loaded and how responses are kept between reloads, with every method
 * defaulted so that an implementation overrides only what it needs. The outward methods forward to
 * a second set of names such as loadWith, loadNewsfeed and takeResponse. The four keep/take pairs
 * forward in both directions, so an implementation must override at least one method of each pair
 * or a call recurses. With no overrides nothing loads, since loadCurrentState and loadNewsfeed
 * return an empty Observable.
 */
package com.vk.newsfeed.loading

import com.vtosters.lite.api.newsfeed.NewsfeedGet
import io.reactivex.Observable

/**
 * How the feed's presenter loads pages of a feed list (listId: 0 the main feed) and where the
 * responses go. The plain [NewsfeedLoadingDelegateImpl] keeps one fresh response per list; the
 * [SeamlessNewsfeedLoadingDelegate] shows the cached page first and merges the fresh one into it,
 * keeping its fresh responses in such a plain delegate. Each names the kept response its own way,
 * so the pairs below answer for each other (hasResponse / hasCachedPage, takeResponse /
 * getCachedResponse, removeResponse / saveReloadTime, handleResponse / onResponseReceived).
 */
interface NewsfeedLoadingDelegate {

    /** How many entries a page of list listId holds (isRefresh: the first page). */
    fun getPageSize(listId: Int, isRefresh: Boolean): Int = if (isRefresh) 20 else 25

    /** Loads the first page of the list the presenter shows now. */
    fun loadCurrentState(): Observable<NewsfeedGet.Response> = loadNothing()

    /** Loads the list's cached page, or [fallback] when there is none or useFallback is set. */
    fun loadWithFallback(listId: Int, fallback: Observable<NewsfeedGet.Response>, useFallback: Boolean): Observable<NewsfeedGet.Response> =
        loadWith(listId, fallback, useFallback)

    /** Reloads the first page of list listId from the server. */
    fun loadPage(listId: Int, source: String, offset: Int, count: Int, position: Int, startIndex: Int, endIndex: Int, sourceRef: String, fromRef: String): Observable<NewsfeedGet.Response> =
        loadNewsfeed(listId, "0", count, offset, 0, 0, 0, "", source)

    fun hasCachedPage(listId: Int): Boolean = hasResponse(listId)

    /** Takes the response a reload got while the list was not to be replaced (once). */
    fun getCachedResponse(listId: Int): NewsfeedGet.Response? = takeResponse(listId)

    /** A new reload of list listId starts: what an earlier one kept is dropped. */
    fun saveReloadTime(listId: Int): Unit = removeResponse(listId)

    /** A response came for list listId; true when it is kept for later rather than shown. */
    fun onResponseReceived(listId: Int, response: NewsfeedGet.Response): Boolean = handleResponse(listId, response)

    /**
     * refresh and release do nothing unless an implementation holds state to reset or free.
     */
    fun refresh() {}

    /** How many new entries list currentTabId has waiting. */
    fun countPending(currentTabId: Int, isNew: Boolean): Int = 0

    /**
     * An Observable that completes at once with no items, so subscribers get no response rather
     * than an error.
     */
    fun loadNothing(): Observable<NewsfeedGet.Response> = Observable.empty()

    /**
     * Ignores the tab and the flag and returns the given request unchanged, so by default
     * loadWithFallback always uses its fallback.
     */
    fun loadWith(currentTabId: Int, initialRequest: Observable<NewsfeedGet.Response>, isNew: Boolean): Observable<NewsfeedGet.Response> = initialRequest

    /**
     * Loads nothing by default. loadPage calls it with start "0", no photo sizes, times or fields,
     * and its source as sections. It passes offset and count through but drops the position and
     * ref arguments.
     */
    fun loadNewsfeed(currentTabId: Int, startFrom: String, count: Int, offset: Int, photoSizes: Int, fromTime: Int, toTime: Int, fields: String, sections: String): Observable<NewsfeedGet.Response> =
        loadNothing()

    fun removeResponse(currentTabId: Int): Unit = saveReloadTime(currentTabId)

    fun hasResponse(currentTabId: Int): Boolean = hasCachedPage(currentTabId)

    fun takeResponse(currentTabId: Int): NewsfeedGet.Response? = getCachedResponse(currentTabId)

    fun handleResponse(currentTabId: Int, response: NewsfeedGet.Response): Boolean = onResponseReceived(currentTabId, response)

    fun release() {}
}
