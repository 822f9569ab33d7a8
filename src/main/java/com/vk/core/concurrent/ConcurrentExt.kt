/*
 * One main-thread Handler posts actions tagged with a caller's token. cancelDelayed drops every
 * pending action posted under that token, so an owner clears all its delayed work in one call.
 */
package com.vk.core.concurrent

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** Work put off on the main thread under a token, so that the token's owner can call it off. */
object ConcurrentExt {

    private val handler = Handler(Looper.getMainLooper())

    /** Runs [action] on the main thread in [delayMs], unless [cancelDelayed] of [token] comes first. */
    @JvmStatic
    fun runDelayed(token: Any, delayMs: Long, action: () -> Unit) {
        // Timed on the uptime clock, which stops during deep sleep: a delayMs of 500 runs at the
        // current uptime plus 500. Removal matches the token, not the lambda.
        handler.postAtTime({ action() }, token, SystemClock.uptimeMillis() + delayMs)
    }

    @JvmStatic
    fun cancelDelayed(token: Any) {
        handler.removeCallbacksAndMessages(token)
    }
}
