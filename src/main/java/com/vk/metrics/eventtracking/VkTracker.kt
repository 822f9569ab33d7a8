package com.vk.metrics.eventtracking

import android.util.Log

/**
 * The app's tracker. No analytics service is in the build (a plain stand-in): events and
 * exceptions go to the log.
 */
object VkTracker : Tracker {
    private const val TAG = "VkTracker"

    override fun track(event: Event) {
        Log.d(TAG, event.toString())
    }

    fun trackEvent(name: String) {
        track(Event.builder().name(name).build())
    }

    override fun logException(throwable: Throwable) {
        Log.e(TAG, "exception", throwable)
    }
}
