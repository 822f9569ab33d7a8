/*
 * Reports how many milliseconds of the background listening limit remain.
 */
package com.vtosters.lite.audio.player

/** The background listening limit: how much of it is left. */
interface BackgroundLimitCounter {
    fun remainingMillis(): Long
}
