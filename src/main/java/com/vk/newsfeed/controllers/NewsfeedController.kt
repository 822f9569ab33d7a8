/*
 * A process-wide singleton holding the feed's shared pieces: one NotificationCenter bus, per-list
 * timestamps in SparseLongArrays keyed by list id, the smart-feed flag and the in-memory extras of
 * the main feed's last page. saveResponse stores a list's page through NewsfeedData.save. For list
 * 0 only, it also refreshes the lists, notices and suggestions that the load observables later
 * hand out. Before any such save, those observables return empty lists. isExpired compares a save
 * time with a one-day TTL: a page saved 25 hours ago is expired, one saved 23 hours ago is not.
 */
package com.vk.newsfeed.controllers

import android.util.SparseLongArray
import com.vk.core.events.NotificationCenter
import com.vk.dto.common.data.UserNotification
import com.vk.dto.newsfeed.NewsfeedData
import com.vk.dto.newsfeed.SituationalSuggest
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.NewsfeedList
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.data.Analytics
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * The feed's shared state: the event bus on which feed screens and holders tell each other about
 * entries (100: an entry or a finished poll leaves the feed, 101: an entry is back ...), and when
 * each feed list was last loaded.
 */
object NewsfeedController {

    /**
     * A single bus for the whole process. Every screen that fires or listens through eventBus()
     * shares it.
     */
    private val eventBus = NotificationCenter()
    /**
     * Keyed by list id. A missing key reads as 0, which is what getReloadTime returns for a list
     * never loaded.
     */
    private val reloadTimes = SparseLongArray()
    /**
     * Uses the same scheme for cache refreshes. getLastUpdateTime gives 0 for a list never
     * refreshed.
     */
    private val updateTimes = SparseLongArray()
    /**
     * Starts false until setSmartNews is first called.
     */
    private var smartNews = false

    /** Whether the main feed is the server's "smart" (ranked) one, as its last page said. */
    @JvmStatic
    fun isSmartNews(): Boolean = smartNews

    @JvmStatic
    fun setSmartNews(smartNews: Boolean) {
        this.smartNews = smartNews
    }

    /** sp added to the size of the posts' texts (the reader's text size; 0 is the usual size). */
    @JvmStatic
    var textSizeOffset = 0

    @JvmStatic
    fun eventBus(): NotificationCenter = eventBus

    /** Remembers that list listId was loaded from the server now. */
    @JvmStatic
    fun saveReloadTime(listId: Int) = reloadTimes.put(listId, System.currentTimeMillis())

    /** When list listId was last loaded from the server (0: never). */
    @JvmStatic
    fun getReloadTime(listId: Int): Long = reloadTimes.get(listId, 0L)

    /** Remembers that the cached copy of list listId was refreshed now. */
    @JvmStatic
    fun setLastUpdateTime(listId: Int) = updateTimes.put(listId, System.currentTimeMillis())

    @JvmStatic
    fun getLastUpdateTime(listId: Int): Long = updateTimes.get(listId, 0L)

    /**
     * The feed's cache (the seamless loading delegate's): each list's last page on disk
     * ([NewsfeedData]), and the feed lists, notices and situational suggestions of the main feed's
     * last page, kept for the process.
     */
    private var lists: List<NewsfeedList> = emptyList()
    private var notifications: List<UserNotification> = emptyList()
    private var suggests: List<SituationalSuggest> = emptyList()

    /** How long a kept page may be shown before it is loaded again. */
    private val CACHE_TTL = TimeUnit.DAYS.toMillis(1)

    /** Whether the main feed asks for the "fresh" smart feed (the server's fresh_feed toggle). */
    @JvmStatic
    fun isFreshFeedEnabled(): Boolean = FeatureManager.isEnabled(Features.Type.FEATURE_FRESH_FEED)

    /** Keeps a page of list listId as the list's cached page (with the main feed's lists, notices and suggestion). */
    @JvmStatic
    fun saveResponse(response: NewsfeedGet.Response, history: List<String>, listId: Int, nextFrom: String?, isSmartNews: Boolean) {
        // The page is copied into a new list and stamped with the current time, which isExpired
        // later checks. It is stored together with the next-page cursor, the smart flag and the
        // history.
        NewsfeedData.save(listId, NewsfeedData(ArrayList(response), NewsfeedData.Info(nextFrom, System.currentTimeMillis(), isSmartNews, history)))
        // Only the main feed's page updates the in-memory extras. Other lists change only their
        // stored page.
        if (listId == 0) {
            // A page without lists keeps the previous lists. Notices and suggestions are always
            // replaced, and become empty when the page has none.
            response.lists?.let { lists = it }
            notifications = response.notifications.orEmpty()
            // Holds zero or one suggestion, since the response field is a single nullable value.
            suggests = listOfNotNull(response.situationalSuggest)
        }
    }

    /** Keeps the main feed's notices as they are now shown (one hidden is no longer among them). */
    @JvmStatic
    fun saveItems(items: List<UserNotification>) {
        // Copied, so later changes to the caller's list do not reach the kept notices.
        notifications = ArrayList(items)
    }

    /** The kept page of list listId: a list of one, or empty. */
    @JvmStatic
    fun loadCachedEntries(listId: Int): Observable<List<NewsfeedData>> = NewsfeedData.load(listId).toList().toObservable()

    /**
     * fromCallable reads the field when subscribed to, not when the observable is built, so each
     * subscriber sees the latest save.
     */
    @JvmStatic
    fun loadLists(): Observable<List<NewsfeedList>> = Observable.fromCallable { lists }

    @JvmStatic
    fun loadNotifications(): Observable<List<UserNotification>> = Observable.fromCallable { notifications }

    @JvmStatic
    fun loadSituationalSuggests(): Observable<List<SituationalSuggest>> = Observable.fromCallable { suggests }

    /** Whether a page kept at time (ms) is too old to show. */
    @JvmStatic
    fun isExpired(time: Long): Boolean = System.currentTimeMillis() - time > CACHE_TTL

    /** Whether the kept smart feed leaves out the posts the user has seen. */
    @JvmStatic
    fun shouldFilterViewed(): Boolean = true

    /**
     * Sends an event with no parameters every time it is called.
     */
    @JvmStatic
    fun onViewedFiltered() {
        Analytics.event("feed_cache_viewed_filtered").send()
    }
}
