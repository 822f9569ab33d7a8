/*
 * Registers activity lifecycle callbacks and listeners on both jobs service controllers in its
 * constructor. Every start, stop or run-state change calls update, which recomputes the state from
 * scratch. Listeners hear only real changes, and the state stays UNKNOWN until the first event.
 * lastCause is kept apart from the state and is set only through trackCause.
 */
package com.vk.instantjobs.components.appstate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.annotation.RestrictTo
import com.vk.instantjobs.services.JobsBackgroundServiceController
import com.vk.instantjobs.services.JobsForegroundServiceController
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Works out the app's state from its started activities and the jobs' services: FOREGROUND while an
 * activity is started, BACKGROUND_RUNNING while a jobs service runs without UI, else BACKGROUND_STOPPED.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class DefaultAppStateDetector(context: Context) : AppStateDetector {

    /**
     * Copy-on-write, so listeners may be added or removed from any thread, even during a
     * notification pass.
     */
    private val listeners = CopyOnWriteArrayList<AppStateDetector.StateListener>()
    /**
     * Starts minus stops. When activity A opens B, B's start (count 2) comes before A's stop
     * (count 1), so the app never passes through background.
     */
    private var startedActivities = 0

    /**
     * Volatile so that getState on any thread sees the latest value written by update.
     */
    @Volatile
    private var state = AppState.UNKNOWN

    @Volatile
    var lastCause: Throwable? = null
        private set

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                update()
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                update()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        JobsBackgroundServiceController.addListener(object : JobsBackgroundServiceController.Listener {
            // The flag is ignored; update reads both controllers itself, so either service running
            // keeps BACKGROUND_RUNNING.
            override fun onRunStateChanged(isRunning: Boolean) = update()
        })
        JobsForegroundServiceController.addListener(object : JobsForegroundServiceController.Listener {
            override fun onRunStateChanged(isRunning: Boolean) = update()
        })
    }

    /** Keeps the latest call site handed to the manager, for the log of a later failure. */
    fun trackCause(cause: Throwable) {
        lastCause = cause
    }

    override fun addStateListener(stateListener: AppStateDetector.StateListener) {
        listeners += stateListener
    }

    override fun removeStateListener(stateListener: AppStateDetector.StateListener) {
        listeners -= stateListener
    }

    override fun getState(): AppState = state

    private fun update() {
        val newState = when {
            startedActivities > 0 -> AppState.FOREGROUND
            JobsBackgroundServiceController.isRunning() || JobsForegroundServiceController.isRunning() -> AppState.BACKGROUND_RUNNING
            else -> AppState.BACKGROUND_STOPPED
        }
        if (newState != state) {
            state = newState
            // Listeners run on the thread that raised the event, after the new state is stored.
            listeners.forEach { it.onStateChanged(newState) }
        }
    }
}
