/*
 * A base for list visibility tracking. The first update after creation or release reports a start
 * to the listener, and every update asks the subclass to recheck the visible rows. release reports
 * a stop, but only once.
 */
package com.vk.core.ui.tracking.visibility.recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Watches a list's rows while it scrolls: [update] (called on scroll, layout and resume) works
 * out what is visible now through [updateVisibility]; [release] ends the tracking.
 */
abstract class OnScreenTimeChecker<T>(private val recyclerView: RecyclerView, private val listener: Listener<T>) {

    /**
     * Keeps start and stop notifications paired, so each onStopTracking follows exactly one
     * onStartTracking.
     */
    private var tracking = false

    fun getRecyclerView(): RecyclerView = recyclerView

    /** Looks at the rows now laid out. */
    protected abstract fun updateVisibility()

    fun update() {
        if (!tracking) {
            tracking = true
            listener.onStartTracking()
        }
        // Runs on every update, whether or not tracking has just started.
        updateVisibility()
    }

    fun release() {
        if (tracking) {
            tracking = false
            listener.onStopTracking()
        }
    }

    interface Listener<T> {
        fun onStartTracking()

        fun onStopTracking()

        /** item was on screen for time ms. */
        fun onItemTracked(item: T, time: Long)
    }

    /** Told how long an item was on screen (inScreenTime) of the time it was shown (totalDisplayTime). */
    interface Callback<T> {
        fun onScreenTimeUpdated(item: T, inScreenTime: Long, totalDisplayTime: Long) {}
    }
}
