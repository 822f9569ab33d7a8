/*
 * Keeps only the time of the last action let through, on the boot clock, so wall-clock changes
 * don't move the window.
 */
package com.vk.core.util

import android.os.SystemClock

/** Lets one action through per [timeoutMs]: check() is false (and locks) when the last one is older. */
class TimeoutLock(private val timeoutMs: Long) {
    private var lockedAt = 0L

    constructor(timeoutMs: Int) : this(timeoutMs.toLong())

    /** True while locked; otherwise locks now and answers false. */
    fun check(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // lockedAt 0 means unlocked. With 500 ms: a check at 1000 is false and locks, a check at
        // 1300 is true without extending the lock, and a check at 1500 is false and locks again.
        if (lockedAt != 0L && now - lockedAt < timeoutMs) return true
        lockedAt = now
        return false
    }

    fun reset() {
        lockedAt = 0L
    }
}
