/*
 * Shows a paged list of recommended live video posts and keeps it current while it is on screen.
 * Pages come from NewsfeedGetRecommendedLiveVideos, filtered by the chosen stream type and, once
 * known, the device location. Each delivered page restarts a 30-second timer that fetches the
 * first page again and diffs it against the shown entries. A diff drops up to three entries that
 * are no longer recommended, keeping those in the visible range, and appends up to three unseen
 * ones. onFragmentShown stops the timer, and onFragmentDetached restarts it when live mode is
 * active.
 */
package com.vk.newsfeed.presenters

import android.location.Location
import android.os.Bundle
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Videos
import com.vk.dto.video.StreamFilterItem
import com.vk.lists.PaginationHelper
import com.vk.log.L
import com.vk.newsfeed.contracts.LivePostListContract
import com.vk.newsfeed.contracts.LivePostListPresenter as LivePostListPresenterContract
import com.vtosters.lite.api.newsfeed.NewsfeedGetRecommendedLiveVideos
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.fragments.lives.LivesPostListFragment
import com.vtosters.lite.ui.posts.PostDisplayItem
import com.vk.newsfeed.PostDisplayItemsBuilder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The pagination helper calls reload and loadNext for requests and hands each resulting observable
 * to onNewData.
 */
class LivePostListPresenter(private val contract: LivePostListContract) :
    EntriesListPresenter(contract), LivePostListPresenterContract, PaginationHelper.RequestProvider<NewsfeedGetRecommendedLiveVideos.Response> {

    private var loadDisposable: Disposable? = null
    private var locationDisposable: Disposable? = null
    /**
     * A coordinate of exactly 0.0 counts as unknown, and the format helpers then send null instead
     * of a value.
     */
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    /**
     * "all" adds no stream_type filter to requests, and the same value is sent as the title
     * argument through getTitle.
     */
    private var streamType = "all"
    private var liveActive = false
    private var refreshTimer: Disposable? = null
    /**
     * Only onFragmentShown sets this, and nothing in this class clears it.
     */
    private var wasStopped: Boolean = false

    override fun isLiveActive(): Boolean = liveActive

    override fun setLiveActive(active: Boolean) {
        liveActive = active
    }

    override fun getRef(): String = "lives"

    override fun getTitle(): String = streamType

    fun isPaginationEnabled(): Boolean {
        return true
    }

    private fun startRefreshTimer() {
        refreshTimer?.dispose()
        // Each tick issues a request with an empty start ref, so it always fetches the first page.
        // Errors are logged and replaced with an empty result, so one failed request does not end
        // the interval. Results are diffed on the main thread.
        refreshTimer = Observable.interval(30000L, TimeUnit.MILLISECONDS)
                .flatMap(Function<Long, Observable<NewsfeedGetRecommendedLiveVideos.Response>> {
                    NewsfeedGetRecommendedLiveVideos(
                            "",
                            getTitle(),
                            formatLatitude(),
                            formatLongitude(),
                            buildStreamTypeJson()).toObservable()
                            .doOnError(TimerErrorLogger)
                            .onErrorResumeNext(Observable.empty<NewsfeedGetRecommendedLiveVideos.Response>())
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<NewsfeedGetRecommendedLiveVideos.Response> { diffEntries(it) },
                        TimerErrorLogger)
    }

    /**
     * Returns null for "all". For a stream type such as "x", the result is {"stream_type":"x"}.
     */
    private fun buildStreamTypeJson(): JSONObject? {
        var streamTypeJson: JSONObject? = null
        if (streamType != "all") {
            try {
                streamTypeJson = JSONObject()
                streamTypeJson.put("stream_type", streamType)
            } catch (e: JSONException) {
                L.error(e)
            }

        }
        return streamTypeJson
    }

    private fun formatLatitude(): String? {
        return if (latitude != 0.0) latitude.toString() else null
    }

    private fun subscribeToLocation() {
        // The previous subscription is disposed first so only one listener writes the coordinates.
        // On error the reference is dropped and the last coordinates stay in use.
        locationDisposable?.dispose()
        locationDisposable = contract.locationUpdates
                .subscribe(
                        Consumer<Location> { location ->
                            latitude = location.latitude
                            longitude = location.longitude
                        },
                        Consumer<Throwable> { throwable -> locationDisposable = null })
    }

    private fun formatLongitude(): String? {
        return if (longitude != 0.0) longitude.toString() else null
    }

    private fun cancelRefreshTimer() {
        refreshTimer?.dispose()
        refreshTimer = null
    }

    private fun insertNewEntries(filteredEntries: HashSet<NewsEntry>) {
        // Insertion is skipped when the first visible position is at or past the last item index.
        // For example, with 10 items and first visible position 9, nothing is appended.
        if (contract.firstVisiblePosition < getDataSet().items.size - 1) {
            entries.addAll(filteredEntries)
            // The offset is the item count before appending. Each entry can expand to several
            // display items, so count sums the built items and one range notification covers them
            // all.
            val offset = getDataSet().items.size
            var count = 0
            for (entry in filteredEntries) {
                val newItems = PostDisplayItemsBuilder.buildItems(entry, contract.getPostContext(), getRef(), trackCode)
                count += newItems.size
                getDataSet().items.addAll(newItems)
            }

            getDataSet().notifyItemRangeInserted(offset, count)
        }
    }

    /**
     * Compares freshly loaded entries with the shown ones by video key: entries no longer
     * recommended are removed unless visible, unknown ones are appended, at most three of each.
     */
    private fun diffEntries(loadedEntries: List<NewsEntry>) {
        val visibleEntries = LinkedHashSet<NewsEntry>()
        val entriesToRemove = LinkedHashSet<NewsEntry>()
        val matchedEntries = LinkedHashSet<NewsEntry>()
        val newEntries = LinkedHashSet<NewsEntry>()
        val columnCount = contract.columnCount
        val firstVisiblePosition = contract.firstVisiblePosition
        // The range is inclusive and is empty when the first visible position is below the column
        // count. For example, with 2 columns and first visible position 5, items 2 to 5 are
        // protected from removal.
        for (i in columnCount..firstVisiblePosition) {
            visibleEntries.add(getDataSet().items[i].entry)
        }

        for (beingInserted in loadedEntries) {
            // A loaded entry with no video key never matches, so it always ends up in newEntries.
            val key = getVideoKey(beingInserted)
            var found = false
            for (existing in entries) {
                val existingKey = getVideoKey(existing)
                if (!existingKey.isNullOrEmpty()) {
                    if (!key.isNullOrEmpty() && existingKey == key) {
                        found = true
                        matchedEntries.add(existing)
                    }
                }
            }

            if (!found) {
                newEntries.add(beingInserted)
            }
        }

        // Any shown entry not matched by a loaded entry becomes a removal candidate. This includes
        // every shown entry without a video key.
        for (left in entries) {
            var shouldRemove = true

            for (right in matchedEntries) {
                if (left == right) {
                    shouldRemove = false
                }

            }

            if (shouldRemove) {
                entriesToRemove.add(left)
            }
        }

        entriesToRemove.removeAll(visibleEntries)

        // Autoplay players are released for every display item whose entry is still a removal
        // candidate after visible entries are excluded.
        for (displayItem in getDataSet().items.toList()) {
            for (entry in entriesToRemove.toList()) {
                if (displayItem.entry == entry) {
                    displayItem.autoPlay()?.release()
                }
            }
        }

        // take(3) keeps the first three candidates in insertion order, and the later ones wait for
        // a following tick.
        removeDeletedEntries(entriesToRemove.take(3).toHashSet())

        insertNewEntries(newEntries.take(3).toHashSet())

        refresh()
    }

    private fun removeDeletedEntries(filteredRemovedEntries: HashSet<NewsEntry>) {
        val entryIndexesToRemove = ArrayList<Int>()
        val displayItemsToRemove = ArrayList<PostDisplayItem>()

        // Indexes are collected against the list before removal. Each is then notified on its own,
        // from the highest down, so earlier notifications do not shift the later indexes.
        for ((j, left) in getDataSet().items.withIndex()) {
            val newEntry = left.entry
            val key = getVideoKey(newEntry)
            var shouldRemove = false
            for (removal in filteredRemovedEntries) {
                val removalKey = getVideoKey(removal)
                // Display items are matched by video key, so items with a null key are never
                // removed from the adapter here, even though entries drops them by equality below.
                if (!key.isNullOrEmpty()) {
                    if (!removalKey.isNullOrEmpty() && key == removalKey) {
                        entryIndexesToRemove.add(j)
                        shouldRemove = true
                    }
                }
            }
            if (shouldRemove) {
                displayItemsToRemove.add(left)
            }
        }

        getDataSet().items.removeAll(displayItemsToRemove)

        for (index in entryIndexesToRemove.asReversed()) {
            getDataSet().notifyItemRemoved(index)
        }

        entries.removeAll(filteredRemovedEntries)
    }

    /** Returns "ownerId_videoId" of the first video attachment, or null. */
    private fun getVideoKey(video: NewsEntry): String? {
        if (video is Videos) {
            val videoAttachments = video.getVideos()
            if (videoAttachments != null && !videoAttachments.isEmpty()) {
                // Only the first attachment is inspected. If it is not a VideoAttachment, the
                // entry has no key.
                if (videoAttachments.get(0) is VideoAttachment) {
                    val oid = (videoAttachments.get(0) as VideoAttachment).video
                    return oid.ownerId.toString() + "_" + oid.videoId
                }
            }
        }
        return null
    }

    override fun reload(helper: PaginationHelper, fromCache: Boolean): Observable<NewsfeedGetRecommendedLiveVideos.Response> {
        // The request starts from an empty ref. The list is cleared only when the first response
        // arrives, so the old entries stay visible until their replacement is ready.
        helper.setLoading(true)
        return loadNext("", helper).doOnNext { response -> clear() }
    }

    override fun loadNext(ref: String, helper: PaginationHelper): Observable<NewsfeedGetRecommendedLiveVideos.Response> {
        return NewsfeedGetRecommendedLiveVideos(ref, getTitle(), formatLatitude(), formatLongitude(), buildStreamTypeJson()).toObservable()
    }

    override fun onNewData(rp: Observable<NewsfeedGetRecommendedLiveVideos.Response>, fromCache: Boolean, helper: PaginationHelper) {
        // Disposing the previous load means only the latest page observable delivers. A null
        // nextFrom ends pagination.
        loadDisposable?.dispose()
        loadDisposable = rp.subscribe(
                Consumer<NewsfeedGetRecommendedLiveVideos.Response> { response ->
                    helper.setNextFrom(response.nextFrom)
                    helper.setHasMore(response.nextFrom != null)
                    addEntries(response)
                    // Every page restarts the timer, which disposes any running one, so the
                    // 30-second wait starts over after each load.
                    startRefreshTimer()
                    helper.setLoading(false)
                },
                PaginationErrorLogger)
    }

    override fun restoreState(state: Bundle?) {
        if (state != null) {
            // The stream filter is restored before the location subscription and before the
            // superclass restores its state.
            val filterItem = state.getParcelable<StreamFilterItem>(LivesPostListFragment.STREAM_FILTER_KEY)
            if (filterItem != null) {
                streamType = filterItem.id
            }
        }

        subscribeToLocation()
        super.restoreState(state)
    }

    override fun onFragmentDetached(fragment: FragmentImpl) {
        // The timer comes back only when live mode is active and the fragment has been shown at
        // least once.
        if (isLiveActive()) {
            super.onFragmentDetached(fragment)
            if (wasStopped) {
                startRefreshTimer()
            }
        }
    }


    override fun onFragmentShown(fragment: FragmentImpl) {
        super.onFragmentShown(fragment)
        wasStopped = true
        cancelRefreshTimer()
    }

    override fun onDestroy() {
        cancelRefreshTimer()
        // Only the reference is dropped here, and onDestroyView is where the location subscription
        // is disposed.
        locationDisposable = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        loadDisposable?.dispose()
        locationDisposable?.dispose()
        super.onDestroyView()
    }

    override fun createPaginationHelper(): PaginationHelper {
        val builder = PaginationHelper.createWithStartFrom(this)
        builder.setNextFrom("")
        builder.setPageSize(25)
        builder.setPreloadCount(25)
        // The helper reloads on bind only when no entries are held, so a list that already has
        // entries is not fetched again on bind.
        builder.setReloadOnBind(entries.size == 0)
        return contract.createPagination(builder)
    }

    /**
     * Logs refresh-timer failures, both per request inside flatMap and for the interval stream
     * itself.
     */
    private object TimerErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            L.error(throwable)
        }
    }

    /**
     * Logs failures of page loads subscribed in onNewData. Such a failure skips the handler that
     * resets the helper's loading flag.
     */
    private object PaginationErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            L.error(throwable)
        }
    }

    companion object
}
