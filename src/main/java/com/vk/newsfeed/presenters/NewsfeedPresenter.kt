/*
 * Creates its loading delegate once, at construction, according to the seamless cache flag, and
 * creates a fresh-page daemon only alongside the seamless delegate. restoreState has to run before
 * createPaginationHelper, because the page sizes depend on the list id held in the state. reload
 * requests the first page from "0" with the initial size. onNewData stores next_from and appends
 * later pages; on a reload it shows the first page only when the delegate accepts it or nothing is
 * shown yet. onDestroy stops the daemon and releases the delegate before the base class removes
 * the bus listener.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.dto.newsfeed.SituationalSuggest
import com.vk.dto.stories.model.GetStoriesResponse
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.contracts.NewsfeedState
import com.vk.newsfeed.loading.NewsfeedLoadingDelegate
import com.vk.newsfeed.loading.NewsfeedLoadingDelegateImpl
import com.vk.newsfeed.loading.SeamlessNewsfeedLoadingDelegate
import com.vk.newsfeed.NewsfeedFreshDaemon
import com.vk.newsfeed.NewsfeedInactiveTimeTracker
import com.vk.core.fragments.FragmentImpl
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import io.reactivex.Observable
import com.vk.newsfeed.contracts.NewsfeedPresenter as NewsfeedPresenterContract

/**
 * The news feed: list listId (0, the main feed, unless the arguments name another) loaded page by
 * page with newsfeed.get, each page from the previous one's next_from. The first page replaces
 * what is shown, through the loading delegate (which keeps a fresh page for later while another
 * one is shown); the next pages are added below. Under the server's seamless_cache toggle the
 * delegate is [SeamlessNewsfeedLoadingDelegate]: the first page comes from the feed's disk cache
 * (the server's when none is kept or on a pull to refresh), and [NewsfeedFreshDaemon] polls for
 * fresh pages, which the delegate merges below the user's place.
 */
class NewsfeedPresenter(private val view: NewsfeedContract) : EntriesListPresenter(view), NewsfeedPresenterContract {

    /**
     * Defaults to list 0 with an empty source and ref until restoreState replaces it.
     */
    private var state = NewsfeedState(0, "", "")
    private val inactiveTimeTracker = NewsfeedInactiveTimeTracker()
    /**
     * The delegate receives the same entries list that the base class fills.
     */
    private val loadingDelegate: NewsfeedLoadingDelegate =
        if (NewsfeedFreshDaemon.isSeamlessCacheEnabled) SeamlessNewsfeedLoadingDelegate(view, this, inactiveTimeTracker, entries)
        else NewsfeedLoadingDelegateImpl(view, this, entries)
    private val freshDaemon = if (loadingDelegate is SeamlessNewsfeedLoadingDelegate) NewsfeedFreshDaemon(loadingDelegate) else null
    private var storiesEnabled = true
    private var suggest: SituationalSuggest? = null

    override fun getRef(): String = "news"

    override fun getState(): NewsfeedState = state

    override fun restoreState(savedInstanceState: Bundle?) {
        // A missing bundle or missing keys fall back to list 0 and an empty source, and the ref is
        // always "news". The state is set before super, because super creates the helper that
        // reads it.
        state = NewsfeedState(savedInstanceState?.getInt(KEY_LIST_ID) ?: 0, savedInstanceState?.getString(KEY_SOURCE) ?: "", getRef())
        super.restoreState(savedInstanceState)
    }

    override fun createPaginationHelper(): PaginationHelper {
        // The first page and the following pages can differ in size; the delegate decides both for
        // each list.
        val builder = PaginationHelper.createWithStartFrom(this)
            .setInitialPageSize(loadingDelegate.getPageSize(state.getListId(), true))
            .setPageSize(loadingDelegate.getPageSize(state.getListId(), false))
        return view.createPagination(builder)
    }

    /**
     * Every feed request uses the list, source and ref from the state.
     */
    private fun request(startFrom: String, count: Int): Observable<NewsfeedGet.Response> =
        NewsfeedGet(startFrom, count, state.getListId(), state.getSource(), false, state.getFromRef(), null).toUiObservable()

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<NewsfeedGet.Response> {
        val page = request("0", loadingDelegate.getPageSize(state.getListId(), true))
        if (loadingDelegate is SeamlessNewsfeedLoadingDelegate) {
            // On the seamless path, polling is rescheduled and the delegate receives the server
            // page to use as a fallback; saveReloadTime is not called on this path.
            freshDaemon?.scheduleAfterLastUpdate(state.getListId())
            return loadingDelegate.loadWithFallback(state.getListId(), page, isPullToRefresh)
        }
        // On the other path, the reload time is recorded and the server page is returned
        // unchanged.
        loadingDelegate.saveReloadTime(state.getListId())
        return page
    }

    override fun loadNext(nextFrom: String?, helper: PaginationHelper): Observable<NewsfeedGet.Response> =
        request(nextFrom ?: "0", helper.getPageSize())

    override fun onNewData(observable: Observable<NewsfeedGet.Response>, isReload: Boolean, helper: PaginationHelper) {
        view.addDisposable(observable.subscribe({ response ->
            helper.setNextFrom(response.getNext())
            helper.setHasMore(response.getNext() != null)
            if (!isReload) {
                addEntries(response)
            } else if (loadingDelegate.onResponseReceived(state.getListId(), response) || entries.isEmpty()) {
                showNewsfeed(response)
            }
            // Called for every successful page, whether it came from a reload or not.
            view.onLoadFinished()
        }, ErrorLogger))
    }

    override fun showNewsfeed(items: NewsfeedGet.Response) {
        showEntries(items, items.startFrom)
        view.hideSkeleton()
        // Checked after showEntries has dropped entries that fail shouldShowEntry, so a page made
        // only of such entries still shows the empty state.
        if (entries.isEmpty()) {
            view.showEmptyState()
        } else {
            view.hideEmptyState()
        }
    }

    override fun showStories(response: GetStoriesResponse?) {
        // A response is dropped while stories are disabled or when there is none; nothing is kept
        // for later.
        if (storiesEnabled && response != null) {
            view.showStoriesResponse(response)
        }
    }

    override fun setStoriesEnabled(enabled: Boolean) {
        storiesEnabled = enabled
    }

    override fun onSituationalPostLoaded(situationalSuggest: SituationalSuggest, refresh: Boolean) {
        suggest = situationalSuggest
        view.showSuggest(situationalSuggest)
    }

    override fun hasSuggest(): Boolean = suggest != null

    override fun onViewPaused(fragment: FragmentImpl) {
        // The tracker is updated before the base hook runs, and onViewResumed keeps the same
        // order.
        inactiveTimeTracker.onPause()
        super.onViewPaused(fragment)
    }

    override fun onViewResumed(fragment: FragmentImpl) {
        inactiveTimeTracker.onResume()
        super.onViewResumed(fragment)
    }

    override fun onDestroy() {
        // Polling stops and the delegate is released before super removes the bus listener.
        freshDaemon?.cancelPolling()
        loadingDelegate.release()
        super.onDestroy()
    }

    companion object {
        /** The arguments' feed list id and source. */
        const val KEY_LIST_ID = "list_id"
        const val KEY_SOURCE = "source"
    }
}
