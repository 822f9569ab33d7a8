/*
 * elapsedRealtime counts through deep sleep and ignores wall-clock changes, so differences between
 * two perfTime values are real durations.
 */
package com.vk.core.util

import android.os.SystemClock

/** Clocks for measuring: [perfTime] counts milliseconds from boot and never goes back. */
class TimeProvider {
    fun perfTime(): Long = SystemClock.elapsedRealtime()
}
