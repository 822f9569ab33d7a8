/*
 * Entry point for showing and cancelling job notifications from any thread. Each request is posted
 * to the main looper before it reaches JobsForegroundService's companion, whose state is not
 * synchronized. Run-state changes come back through notifyRunState and are relayed to registered
 * listeners.
 */
package com.vk.instantjobs.services

import android.app.Notification
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.RestrictTo
import java.util.concurrent.CopyOnWriteArrayList

@RestrictTo(RestrictTo.Scope.LIBRARY)
object JobsForegroundServiceController {

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val listeners: CopyOnWriteArrayList<Listener> = CopyOnWriteArrayList()

    fun startNotification(context: Context, id: Int, content: Notification) {
        postToMain {
            JobsForegroundService.Launcher.postNotification(
                context = context,
                notificationId = id,
                notification = content
            )
        }
    }

    fun cancelNotification(context: Context, id: Int) {
        postToMain {
            JobsForegroundService.Launcher.cancelNotification(
                    context = context,
                    notificationId = id
            )
        }
    }

    fun isRunning(): Boolean = JobsForegroundService.Launcher.isRunning()

    private fun postToMain(action: () -> Unit) {
        mainHandler.post(action)
    }

    /**
     * The service's companion calls this on the main thread, so listeners receive it there, and
     * copy-on-write iteration tolerates listeners being added during the loop.
     */
    fun notifyRunState(isRunning: Boolean) {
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
