/*
 * Counts started activities to tell when the app as a whole moves between the foreground and the
 * background, and remembers the last resumed activity. One tracker lives in the companion. init
 * replaces it with a fresh tracker that keeps the listeners already added, and registers that
 * tracker with the application. Each change tells every listener how long the app stayed in the
 * state it is leaving.
 */
package com.vk.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock

/**
 * Follows the app's activities: the one in front, and whether the app is in the background (no
 * activity started). The Application registers it once at start.
 */
class AppStateTracker private constructor() : Application.ActivityLifecycleCallbacks {

    /** Told when the app comes to the front or goes to the background. */
    interface AppStateListener {
        fun onAppResumed(timeAgoMs: Long) {}

        fun onAppPaused(timeAgoMs: Long) {}

        /**
         * Implementers may override only onAppResumed and onAppPaused, or this method to handle
         * both.
         */
        fun onAppStateChanged(timeAgoMs: Long, inBackground: Boolean) {
            if (inBackground) onAppPaused(timeAgoMs) else onAppResumed(timeAgoMs)
        }
    }

    private var current: Activity? = null
    private var started = 0
    private var changedAt = SystemClock.elapsedRealtime()
    private val listeners = ArrayList<AppStateListener>()

    /** Tells the listeners that the app came to the front or went to the background. */
    private fun onStateChanged(inBackground: Boolean) {
        val now = SystemClock.elapsedRealtime()
        // E.g. going to the background 5000 ms after the last return to the front passes timeAgoMs
        // 5000.
        val timeAgoMs = now - changedAt
        changedAt = now
        // Iterates over a copy, so a listener that adds another listener during the call does not
        // disturb the loop.
        listeners.toList().forEach { it.onAppStateChanged(timeAgoMs, inBackground) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Only the step from zero started activities to one counts as coming to the front. When
        // one activity replaces another, the new one starts before the old one stops, so the count
        // stays above zero.
        if (started++ == 0) onStateChanged(false)
    }

    override fun onActivityResumed(activity: Activity) {
        current = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) onStateChanged(true)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (current === activity) current = null
    }

    companion object {
        private var tracker = AppStateTracker()

        /** Starts following the application's activities (a new application starts with none). */
        @JvmStatic
        fun init(app: Application) {
            // Listeners added before init are carried over to the new tracker.
            tracker = AppStateTracker().also { it.listeners.addAll(tracker.listeners) }
            app.registerActivityLifecycleCallbacks(tracker)
        }

        /** The resumed activity (the last one resumed while it lives), or null. */
        @JvmStatic
        fun currentActivity(): Activity? = tracker.current

        @JvmStatic
        fun isInBackground(): Boolean = tracker.started <= 0

        @JvmStatic
        fun addListener(listener: AppStateListener) {
            tracker.listeners.add(listener)
        }
    }
}
