/*
 * Measures the last stretch between onPause and onResume with elapsedRealtime, which keeps
 * counting while the device sleeps.
 */
package com.vk.newsfeed

import android.os.SystemClock

/**
 * How long the feed was away from the screen: from its last pause to its resume (or to now while it
 * is paused). The seamless loading delegate shows a fresh page over the user's place in the list
 * only after the feed was away longer than the account's reload delay.
 */
class NewsfeedInactiveTimeTracker {

    /**
     * -1 while not paused.
     */
    private var pausedAt = -1L
    private var lastInactiveTime = 0L

    fun onPause() {
        pausedAt = SystemClock.elapsedRealtime()
    }

    fun onResume() {
        // A resume without an earlier pause keeps the previous value. For example, a pause at 10
        // 000 ms and a resume at 25 000 ms give 15 000.
        if (pausedAt >= 0) {
            lastInactiveTime = SystemClock.elapsedRealtime() - pausedAt
            pausedAt = -1L
        }
    }

    /** The time in ms the feed was last away (0: it has not been away). */
    fun getInactiveTime(): Long = if (pausedAt >= 0) SystemClock.elapsedRealtime() - pausedAt else lastInactiveTime
}
