/*
 * Process-wide holder of the background service's run state. The service reports changes through
 * onServiceRunStateChanged, which records them under a lock and posts listener callbacks to the
 * main thread. Start and stop requests are forwarded to the service's companion under the same
 * lock.
 */
package com.vk.instantjobs.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.RestrictTo
import java.util.concurrent.CopyOnWriteArrayList

@RestrictTo(RestrictTo.Scope.LIBRARY)
object JobsBackgroundServiceController {

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    @Volatile
    private var running = false

    private val listeners: CopyOnWriteArrayList<Listener> = CopyOnWriteArrayList()

    fun onServiceRunStateChanged(isRunning: Boolean) {
        synchronized(this) {
            // Repeated reports of the same state are dropped, so listeners only see transitions.
            if (running == isRunning) return

            running = isRunning
            // Each listener gets the value captured here on the main thread, not whatever the flag
            // holds when the post runs.
            postToMain {
                notifyListeners(isRunning)
            }
        }
    }

    fun isRunning(): Boolean = running

    fun startService(context: Context) =
            synchronized(this) {
                JobsBackgroundService.startService(context)
            }

    fun stopService(context: Context) =
            synchronized(this) {
                JobsBackgroundService.stopService(context)
            }

    private fun postToMain(action: () -> Unit) {
        mainHandler.post(action)
    }

    private fun notifyListeners(isRunning: Boolean) {
        for (listener in listeners)
            listener.onRunStateChanged(isRunning)
    }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    interface Listener {

        fun onRunStateChanged(isRunning: Boolean)
    }
}
