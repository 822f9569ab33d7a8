/*
 * Throttles taps with one process-wide timestamp that all callers share.
 */
package com.vk.extensions

import android.os.SystemClock

private const val FAST_CLICK_INTERVAL_MS = 400L
private var lastClickTime = 0L

/**
 * A tap that comes within 400 ms of the last one counted (a double tap, or two buttons tapped
 * at once) is to be ignored; any other tap is counted and taken.
 */
fun shouldIgnoreClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    // An ignored tap leaves lastClickTime alone, so taps at t, t+300 and t+500 ms take t and
    // t+500.
    if (now - lastClickTime < FAST_CLICK_INTERVAL_MS) return true
    lastClickTime = now
    return false
}
