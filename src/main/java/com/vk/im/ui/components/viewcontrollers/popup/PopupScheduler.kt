/*
 * Runs popup actions either immediately or after a short fixed delay on this object's Handler,
 * tagging delayed ones with a token so cancel can drop them before they fire. Every post and
 * schedule overload ends in the Long-delay post, with true mapped to DELAY and false to 0.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.os.Handler
import android.os.SystemClock
import androidx.annotation.UiThread

@UiThread
class PopupScheduler {

    companion object {
        private const val DELAY = 100L // ms
    }

    private val handler = Handler()

    /**
     * Only delayed posts can be removed, because zero-delay ones have already run inline. A null
     * token clears every pending callback on this handler.
     */
    fun cancel(token: Any?) {
        handler.removeCallbacksAndMessages(token)
    }

    fun post(runnable: Runnable, token: Any?, delay: Long) {
        // A zero or negative delay runs the action synchronously on the caller's thread, bypassing
        // the handler.
        if (delay <= 0) {
            runnable.run()
        } else {
            // Posting with the token is what lets cancel find the callback later. For example, a
            // delay of 100 fires 100 ms of uptime from now.
            handler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delay)
        }
    }

    fun post(runnable: Runnable, token: Any?, withDelay: Boolean) {
        post(runnable, token, if (withDelay) DELAY else 0)
    }

    fun post(runnable: () -> Unit, token: Any?, withDelay: Boolean) {
        post(FunctionRunnable(runnable), token, if (withDelay) DELAY else 0)
    }

    /** Shows a popup through the scheduler: a moment later when [silent] (so a quick operation shows none), else now. */
    fun schedule(runnable: () -> Unit, tag: Any?, silent: Boolean) = post(runnable, tag, silent)

    fun schedule(runnable: Runnable, tag: Any?, silent: Boolean) = post(runnable, tag, silent)
}
