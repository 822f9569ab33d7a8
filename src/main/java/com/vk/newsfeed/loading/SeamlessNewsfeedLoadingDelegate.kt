/*
 * Feeds the newsfeed presenter in two stages: loadWithFallback emits a page rebuilt from disk
 * caches, switching to a network fallback when that page is empty or expired, and loadPage fetches
 * fresh pages, delayed until the list's reload interval has passed. onResponseReceived saves each
 * response and, for the smart list 0, either merges it below the entry on screen or reapplies the
 * whole list. The cachedLoaded flag links the stages: once a non-empty cached page is emitted, it
 * adds has_cached_items to fresh requests and makes the next dispatch merge rather than replace.
 * The shared entries list is mutated in place during merges.
 */
package com.vk.newsfeed.loading

import base.location.util.LocationInfo
import com.vk.api.base.ApiRequest
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.data.UserNotification
import com.vk.dto.newsfeed.NewsfeedData
import com.vk.dto.newsfeed.SituationalSuggest
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.newsfeed.NewsfeedInactiveTimeTracker
import com.vk.newsfeed.NewsfeedViewPostCache
import com.vk.newsfeed.PostsAnalytics
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.contracts.NewsfeedPresenter as NewsfeedPresenterContract
import com.vk.newsfeed.controllers.NewsfeedController
import com.vtosters.lite.NewsfeedList
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.ui.posts.PostDisplayItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Newsfeed loading delegate that shows cached entries first and merges the freshly loaded
 * smart news page into the already shown entries.
 */
class SeamlessNewsfeedLoadingDelegate(
        private val newsfeedContract: NewsfeedContract,
        private val entriesListContract: NewsfeedPresenterContract,
        private val inactiveTimeTracker: NewsfeedInactiveTimeTracker,
        private val entries: MutableList<NewsEntry>
) : NewsfeedLoadingDelegate {

    /**
     * Per-list response store and handler that the overridden cache methods delegate to; it
     * receives the same entries list instance that this class trims during merges.
     */
    private val impl = NewsfeedLoadingDelegateImpl(newsfeedContract, entriesListContract, entries)

    /**
     * Set to true when fallbackOnEmpty emits a non-empty cached page; dispatchResponse reads and
     * clears it, so only the first dispatched smart response after a cache display is merged
     * rather than applied.
     */
    private var cachedLoaded = false

    /**
     * Mutates and returns the same request object, so it can sit inside the also block of
     * fetchNewsfeed.
     */
    private fun addCachedItemsFlag(request: ApiRequest<NewsfeedGet.Response>, isFresh: Boolean) = request.also { q ->
        /**
         * Only for fresh requests once cached entries were loaded
         */
        if (isFresh && cachedLoaded) {
            // True if any Post is already viewed or has no id in the view-post cache; a single
            // unviewed post missing from the cache makes it true, while entries with no posts give
            // false.
            val hasCachedItems = entries.any { entry ->
                entry is Post && (entry.getViewStatus().isViewed() || !NewsfeedViewPostCache.containsPostId(entry.getPostId()))
            }
            q.param("has_cached_items", hasCachedItems)
        }
    }

    /**
     * Builds a location-aware request for the first page ("0" start) of a list; a request is made
     * for each location value the location source emits.
     */
    private fun fetchNewsfeed(listId: Int, source: String, fromRef: String): Observable<NewsfeedGet.Response> {
        // List id -6 never reaches the network; the empty observable completes without emitting.
        if (listId == -6) {
            return Observable.empty()
        }

        // Fresh mode applies only to list 0 with the fresh feed enabled, and it doubles the
        // refresh size: with no page-size config, the default 20 becomes 40.
        val fresh = NewsfeedController.isFreshFeedEnabled() && listId == 0
        var count = getPageSize(listId, true)
        if (fresh) {
            count *= 2
        }

        return LocationInfo
                .getCurrentLocation(AppContextHolder.context)
                .flatMap { location ->
                    NewsfeedGet("0", count, listId, source, fresh, fromRef, location)
                            .also {
                                // Every request gets the fresh intent, whether or not fresh mode
                                // is on.
                                it.setIntent("fresh")

                                addCachedItemsFlag(it, fresh)
                            }
                            .toUiObservable()
                }
    }

    /**
     * Subscription work runs on the io scheduler, and emissions are delivered on the Android main
     * thread.
     */
    private fun subscribeOnMainThread(observable: Observable<NewsfeedGet.Response>) = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * If the response is empty then `fallback` will be subscribed to
     */
    private fun fallbackOnEmpty(observable: Observable<NewsfeedGet.Response>, listId: Int, fallback: Observable<NewsfeedGet.Response>): Observable<NewsfeedGet.Response> {
        // Each response is checked on its own: a non-empty one passes through and sets
        // cachedLoaded when emitted, while an empty one, which is also what an expired cache
        // produces, is replaced by the fallback stream.
        return observable.flatMap { response ->
            if (!response.isEmpty()) {
                Observable.just(response).doOnNext {
                    cachedLoaded = true
                }
            } else {
                // Runs when the empty response arrives, before the fallback is subscribed; it only
                // removes impl's stored response for this list, and the reload time itself is
                // recorded on each fallback emission below.
                saveReloadTime(listId)
                fallback.doOnNext {
                    NewsfeedController.saveReloadTime(listId)
                }
            }
        }
    }

    private fun delayObservable(observable: Observable<NewsfeedGet.Response>, delayMs: Long): Observable<NewsfeedGet.Response> {
        // Only a positive delay postpones subscription, counted on the io scheduler; a zero or
        // negative delay returns the stream unchanged, so an overdue reload starts at once.
        return if (delayMs > 0) observable.delaySubscription(delayMs, TimeUnit.MILLISECONDS, Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()) else observable
    }

    private fun filterViewed(list: MutableList<NewsEntry>): MutableList<NewsEntry> {
        // Keeps only the entries that ViewedEntryFilter accepts and mutates the given list in
        // place, which is why the caller passes a copy.
        list.retainAll(ViewedEntryFilter)
        return list
    }

    private fun isInjectedEntry(entry: NewsEntry): Boolean {
        // PromoPost, ShitAttachment and Html5Entry count as injected entries; mergeNewPage uses
        // this to keep two of them from meeting at the merge point.
        return entry is PromoPost || entry is ShitAttachment || entry is Html5Entry
    }

    /**
     * Compares elements with equals: an empty prefix always matches, and a prefix longer than the
     * list never does.
     */
    private fun <T> isPrefixOf(list: List<T>, prefix: List<T>): Boolean {
        if (prefix.size > list.size) {
            return false
        }

        for (i in prefix.indices) {
            if (prefix[i] != list[i]) {
                return false
            }
        }

        return true
    }

    private fun applyCacheLimit(list: List<NewsEntry>): List<NewsEntry> {
        val limit = VKAccountManager.getCurrent().getCacheConfig()?.getLimit()
        // The limit applies only when 0 <= limit < size: with 15 entries, a limit of 10 keeps the
        // first 10 as a subList view, while a limit of 15, a negative limit or no config leaves
        // the list as is.
        return if (limit != null && limit in 0 until list.size) list.subList(0, limit) else list
    }

    /**
     * Merges the newly loaded content-block entries with the old ones.
     */
    private fun mergeNewPage(listId: Int, response: NewsfeedGet.Response) {
        val itemsContainer = entriesListContract.getDataSet()
        val oldItemsCount = itemsContainer.size()
        // The first visible adapter position minus the header rows gives the data-set index of the
        // block on screen, which becomes the merge anchor.
        val startIndex = newsfeedContract.getVisiblePosition()
        val queueStartIndex = startIndex - newsfeedContract.getHeaderCount()

        val queueBlock = itemsContainer.getItemAt(queueStartIndex)
        // With no item at that index there is nothing to anchor to, so the response is applied as
        // a whole instead.
        if (queueBlock == null) {
            applyResponse(listId, response)
            return
        }

        // If the anchor entry is not in entries, indexOf gives -1, and the later subList(0,
        // size).clear() empties the whole queue.
        val anchorEntryIndex = entries.indexOf(queueBlock.entry)

        var adapterStartIndex = queueStartIndex
        // One entry can span several consecutive display items, so this finds the first item after
        // the anchor's block: an anchor at 5 whose entry fills items 5 to 7 gives
        // adapterStartIndex 8. Every item scanned is cast to PostDisplayItem, so any other item
        // type throws.
        for (i in queueStartIndex until oldItemsCount) {
            val displayItem = itemsContainer.getItemAt(i) as PostDisplayItem
            if (displayItem.entry != queueBlock.entry) {
                adapterStartIndex = i
                break
            }
        }

        // Stories stay disabled for the whole rebuild and are enabled again at the end.
        entriesListContract.setStoriesEnabled(false)

        val responseCount = response.size
        // Computed before anything is removed: true when the response holds at least one post
        // missing from the view-post cache, which later decides whether the empty state is hidden.
        var hasPostsWithoutViews = false
        for (i in 0 until responseCount) {
            val entry = response[i]

            if (entry is Post && !NewsfeedViewPostCache.containsPostId(entry.getPostId())) {
                hasPostsWithoutViews = true
                break
            }
        }

        // Drops every display item after the anchor's block, keeping the anchor and everything
        // above it.
        itemsContainer.removeRange(adapterStartIndex, oldItemsCount - adapterStartIndex)

        /**
         * Remove elements after the anchor entry from the main `entries` queue.
         */
        entries.subList(anchorEntryIndex + 1, entries.size).clear()

        // Response entries still in the trimmed queue (the anchor or earlier) go to
        // existingEntries and the rest to newEntries. For example, queue [A,B,C,D] with anchor B
        // is trimmed to [A,B], and response [B,E,F] then gives existing [B] and new [E,F].
        val newEntries = ArrayList<NewsEntry>(response.size)
        val existingEntries = ArrayList<NewsEntry>(response.size)
        for (i in 0 until response.size) {
            if (entries.contains(response[i])) {
                existingEntries.add(response[i])
            } else {
                newEntries.add(response[i])
            }
        }

        /**
         * Remove shit entries at the bridge point.
         */
        if(entries.isNotEmpty() && newEntries.isNotEmpty() && isInjectedEntry(entries.last()) && isInjectedEntry(newEntries.first())) {
            // Only one injected entry is dropped, and from the new side, so the kept queue is
            // untouched: if the last kept entry is a PromoPost and new is [Html5Entry, E], new
            // becomes [E].
            newEntries.removeAt(0)
        }

        if (!existingEntries.isEmpty()) {
            // Existing entries are re-added through addEntries, separately from the new ones,
            // which are shown with the response's startFrom.
            entriesListContract.addEntries(existingEntries)
        }

        entriesListContract.showEntries(newEntries, response.startFrom)
        // The empty state is hidden when the response had an unseen post and something new was
        // added.
        if (hasPostsWithoutViews && !newEntries.isEmpty()) {
            newsfeedContract.hideEmptyState()
        }

        entriesListContract.setStoriesEnabled(true)
    }

    private fun applyResponse(listId: Int, response: NewsfeedGet.Response) {
        // A first scroll position of 0 means the response can simply replace the shown feed.
        val firstScrollPosition = newsfeedContract.getFirstScrollPosition()
        val arePositionsReset = firstScrollPosition != 0
        // True whenever the response is not an element-wise prefix of the current entries: entries
        // [A,B] with response [A,B,C] give true, and response [A] gives false.
        val isNewListLonger = !isPrefixOf(entries, response)

        val isInitial = newsfeedContract.isInitialLoading()
        val rebootDelay = VKAccountManager.getCurrent().getNewsfeedReloadDelay()
        // Inactive time is in milliseconds and the delay is in seconds, so a 300 s delay needs
        // more than 300000 ms of inactivity.
        val hasLongRebootDelay = inactiveTimeTracker.getInactiveTime() > TimeUnit.SECONDS.toMillis(rebootDelay)

        /**
         * Reshow when this is not the initial loading, the list is on top
         * and the feed was inactive longer than the reload delay.
         */
        val forceReshow = !isInitial
                && newsfeedContract.isOnTop()
                && hasLongRebootDelay

        // The whole feed is replaced when scrolled to position 0 or when forced. Otherwise a
        // differing response is handed to appendResponse after saving the scroll position and
        // clearing entries, and a prefix response is only added to the existing entries.
        if (!arePositionsReset || forceReshow) {
            PostsAnalytics.trackNewsfeedShown(firstScrollPosition, isInitial, true, listId, isNewListLonger)

            entriesListContract.showNewsfeed(response)
        } else {
            if (isNewListLonger) {
                // The position is read and saved before clearEntries empties the list.
                newsfeedContract.saveScrollPosition(newsfeedContract.getFirstScrollPosition())
                newsfeedContract.clearEntries()

                appendResponse(listId, response)
            } else {
                entriesListContract.addEntries(response)
            }
        }
    }

    override fun getPageSize(listId: Int, isRefresh: Boolean): Int {
        val onDemandConfig = VKAccountManager.getCurrent().getPageSizeConfig()

        // A page-size config, when present, decides: fresh mode (list 0 with the fresh feed
        // enabled) picks the fresh sizes, and isRefresh picks the refresh size over the regular
        // one. Without a config, the size is 20 in fresh mode and 25 otherwise, for both refresh
        // and paging.
        return if (onDemandConfig != null) {
            if (NewsfeedController.isFreshFeedEnabled() && listId == 0) {
                if (isRefresh) {
                    onDemandConfig.getFreshRefreshSize()
                } else {
                    onDemandConfig.getFreshPageSize()
                }
            } else {
                if (isRefresh) {
                    onDemandConfig.getRefreshSize()
                } else {
                    onDemandConfig.getPageSize()
                }
            }
        } else {
            if (NewsfeedController.isFreshFeedEnabled() && listId == 0) 20 else 25
        }
    }

    override fun loadCurrentState(): Observable<NewsfeedGet.Response> {
        val entriesListState = entriesListContract.getState()
        // Refetches the first page for the list, source and reference held in the presenter's
        // current state.
        return fetchNewsfeed(entriesListState.getListId(), entriesListState.getSource(), entriesListState.getFromRef())
                .processEntries()
    }

    /**
     * Loads the cached page, falling back to `fallback` when it is empty.
     */
    override fun loadWithFallback(listId: Int, fallback: Observable<NewsfeedGet.Response>, useFallback: Boolean): Observable<NewsfeedGet.Response> {
        // With useFallback the disk cache is skipped: the list's stored response is removed, and
        // each fallback emission records the reload time.
        if (useFallback) {
            saveReloadTime(listId)
            return fallback.doOnNext(SaveReloadTimeFallbackConsumer(listId))
        }

        val dbCache = NewsfeedController.loadCachedEntries(listId)
        val lists = NewsfeedController.loadLists()
        val notifications = NewsfeedController.loadNotifications()
        val suggests = NewsfeedController.loadSituationalSuggests()
        // combineLatest emits only after all four cache sources have emitted once, then again
        // whenever any of them emits, rebuilding the response from the latest values each time.
        val diskCacheObservable = Observable.combineLatest(arrayOf(dbCache, lists, notifications, suggests)) { array ->
            @Suppress("UNCHECKED_CAST")
            val firstListData = (array[0] as List<NewsfeedData>).getOrNull(0)

            // Only the first cached NewsfeedData is used; with none, nextFrom is null and time is
            // 0.
            val nextFrom = firstListData?.getInfo()?.getNextFrom()
            val time = firstListData?.getInfo()?.getTime() ?: 0L
            val isSmartNews = firstListData?.getInfo()?.isSmartNews() == true

            val result = NewsfeedGet.Response(nextFrom)

            // An expired cache yields a response with no entries added and clears the stored list,
            // so fallbackOnEmpty switches to the fallback.
            if (!NewsfeedController.isExpired(time)) {
                result.addAll(
                        (firstListData?.getEntries() ?: emptyList()).let { data ->
                            if (isSmartNews && NewsfeedController.shouldFilterViewed()) {
                                // Filtering works on a copy, so the cached data stays intact, and
                                // the result is then cut to the account's cache limit.
                                val viewedRemoved = data.toMutableList().let { filterViewed(it) }
                                val smallerList = applyCacheLimit(viewedRemoved)
                                NewsfeedController.onViewedFiltered()

                                // If filtering and the limit leave nothing, the unfiltered data is
                                // used rather than an empty page, which would trigger the
                                // fallback.
                                if (smallerList.isNotEmpty()) smallerList else data
                            } else {
                                data
                            }
                        }
                )
                result.lists = array[1] as List<NewsfeedList>
                result.notifications = array[2] as List<UserNotification>
                result.isSmartNews = isSmartNews
                result.situationalSuggest = (array[3] as List<SituationalSuggest>).getOrNull(0)
                result.history = firstListData?.getInfo()?.getHistory().orEmpty()
                result.reqListId = listId
            } else {
                NewsfeedData.clearCache(listId, isSmartNews)
            }

            return@combineLatest result
        }

        // The empty check with its fallback comes first, then io/main-thread scheduling for the
        // whole chain, then processEntries.
        return diskCacheObservable.let { dbObservable ->
            fallbackOnEmpty(dbObservable, listId, fallback)
        }.let { diskCacheObservable ->
            subscribeOnMainThread(diskCacheObservable)
        }.processEntries()
    }

    override fun loadPage(listId: Int, source: String, offset: Int, count: Int, position: Int, startIndex: Int, endIndex: Int, sourceRef: String, fromRef: String): Observable<NewsfeedGet.Response> {
        if (listId == -6) {
            return Observable.empty()
        }

        val baseObserver = fetchNewsfeed(listId, source, fromRef)
        val currentTime = System.currentTimeMillis()
        val lastReloadTime = NewsfeedController.getReloadTime(listId)
        val freshEnabled = NewsfeedController.isFreshFeedEnabled()
        val isFirstPage = freshEnabled && listId == 0
        val requestDuration = NewsfeedGet.getReloadInterval(isFirstPage)
        // The request waits out the rest of the reload interval since the last recorded reload:
        // with an interval of 60000 ms and a reload 20000 ms ago, it starts after 40000 ms, and
        // once more than the interval has passed it starts at once. Each emission then records a
        // new reload time.
        val remapResponse = delayObservable(baseObserver, requestDuration - (currentTime - lastReloadTime))
                .doOnNext(SaveReloadTimeConsumer(listId))

        return remapResponse
    }

    override fun hasCachedPage(listId: Int): Boolean {
        return impl.hasResponse(listId)
    }

    override fun onResponseReceived(listId: Int, response: NewsfeedGet.Response): Boolean {
        // Every response is persisted through the controller first, before impl decides whether it
        // was dispatched.
        NewsfeedController.saveResponse(response, response.history, listId, response.getNext(), response.isSmartNews)

        val responseDispatched = impl.handleResponse(listId, response)

        if(responseDispatched) {
            // Only smart responses for list 0 take the on-screen merge or apply path; other
            // dispatched responses go to impl as fresh recent news.
            val dispatchResponse = listId == 0 && response.isSmartNews
            if (dispatchResponse) {
                dispatchResponse(listId, response)
            } else {
                saveResponseToCache(listId, response)
            }
        }

        return responseDispatched
    }

    override fun getCachedResponse(listId: Int): NewsfeedGet.Response? {
        // Delegates to impl.takeResponse for the list's stored response, or null.
        return impl.takeResponse(listId)
    }

    fun saveResponseToCache(listId: Int, response: NewsfeedGet.Response) {
        impl.onFreshRecentNewsLoaded(listId, response)
    }

    /**
     * Only removes impl's stored response for the list; the reload time itself is written by
     * NewsfeedController.saveReloadTime, which the consumers call.
     */
    override fun saveReloadTime(listId: Int) {
        impl.removeResponse(listId)
    }

    fun dispatchResponse(listId: Int, response: NewsfeedGet.Response) {
        // Clearing the flag before merging means a later response is applied whole unless another
        // non-empty cached page is emitted first.
        if (cachedLoaded) {
            cachedLoaded = false
            mergeNewPage(listId, response)
        } else {
            applyResponse(listId, response)
        }
    }

    fun appendResponse(listId: Int, response: NewsfeedGet.Response) {
        // Shows nothing by itself; it only hands the response to impl.putResponse for the list.
        impl.putResponse(listId, response)
    }

    override fun refresh() {
        newsfeedContract.refresh()
    }

}
