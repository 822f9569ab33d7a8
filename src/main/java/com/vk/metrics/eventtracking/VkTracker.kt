/*
 * Sends events and exceptions to the Android log under the tag VkTracker: events at debug level
 * through their toString, and exceptions at error level with the stack trace.
 */
package com.vk.metrics.eventtracking

import android.util.Log

/**
 * The app's event and error tracker; errors go to the log.
 */
object VkTracker {

    /** This tracker as a [Tracker], for those that take one (the engine's config and reporters). */
    @JvmField
    val tracker: Tracker = object : Tracker {
        // Forwards to the static functions, so callers going through the interface and static
        // callers end in the same place.
        override fun track(event: Event) = VkTracker.track(event)
        override fun logException(throwable: Throwable) = VkTracker.logException(throwable)
    }

    @JvmStatic
    fun logException(th: Throwable) {
        Log.e("VkTracker", th.message, th)
    }

    /** No analytics service is in the build (a plain stand-in): events go to the log. */
    @JvmStatic
    fun track(event: Event) {
        Log.d("VkTracker", event.toString())
    }

    @JvmStatic
    fun trackEvent(name: String) {
        // The event carries only the name, with no params and no tags.
        track(Event.builder().name(name).build())
    }

    @JvmStatic
    fun trackEvent(event: Event) {
        track(event)
    }
}
