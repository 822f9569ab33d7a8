package com.vk.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's activities: the one in front, and whether the app is in the background (no
 * activity started). The Application registers it once at start.
 */
class AppStateTracker private constructor() : Application.ActivityLifecycleCallbacks {

    /** Told when the app comes to the front or goes to the background. */
    interface AppStateListener {
        fun onAppResumed(timeAgoMs: Long) {}

        fun onAppPaused(timeAgoMs: Long) {}

        fun onAppStateChanged(timeAgoMs: Long, inBackground: Boolean) {
            if (inBackground) onAppPaused(timeAgoMs) else onAppResumed(timeAgoMs)
        }
    }

    private var current: Activity? = null
    private var started = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityResumed(activity: Activity) {
        current = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (current === activity) current = null
    }

    companion object {
        private val tracker = AppStateTracker()

        @JvmStatic
        fun init(app: Application) {
            app.registerActivityLifecycleCallbacks(tracker)
        }

        /** The resumed activity (the last one resumed while it lives), or null. */
        @JvmStatic
        fun currentActivity(): Activity? = tracker.current

        @JvmStatic
        fun isInBackground(): Boolean = tracker.started <= 0
    }
}
