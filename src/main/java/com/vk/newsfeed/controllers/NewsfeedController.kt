package com.vk.newsfeed.controllers

import android.util.SparseLongArray
import com.vk.core.events.NotificationCenter

/**
 * The feed's shared state: the event bus on which feed screens and holders tell each other about
 * entries (100: an entry or a finished poll leaves the feed, 101: an entry is back ...), and when
 * each feed list was last loaded.
 */
object NewsfeedController {

    private val eventBus = NotificationCenter()
    private val reloadTimes = SparseLongArray()
    private val updateTimes = SparseLongArray()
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
}
