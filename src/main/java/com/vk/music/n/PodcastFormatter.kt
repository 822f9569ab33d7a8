/*
 * Turns playback positions into clock-style strings for podcast display, and can wrap the result
 * in a localized "time left" resource string.
 */
package com.vk.music.n

import android.content.Context

import com.vk.music.R

import java.util.Locale

object PodcastFormatter {
    // Positions are in milliseconds; a positive current position yields the "time left" text.
    fun formatTimeLeft(context: Context, totalPlaybackTimePoint: Long, currentPositionMs: Long): CharSequence {
        // Remaining milliseconds are truncated to whole seconds, so 125900 ms left gives 125.
        val position = ((totalPlaybackTimePoint - currentPositionMs) / 1000).toInt()
        val timeLeft = formatDuration(position)
        return if (currentPositionMs > 0) context.getString(R.string.podcast_time_left, timeLeft) else timeLeft
    }

    fun formatDuration(position: Int): String {
        // Only values strictly above one hour use h:mm:ss, so 3725 gives 1:02:05, while exactly
        // 3600 still prints 60:00.
        return if (position > 3600) {
            String.format(Locale.getDefault(), "%d:%02d:%02d", *arrayOf(Integer.valueOf(position / 3600), Integer.valueOf((position % 3600) / 60), Integer.valueOf(position % 60)))
        } else {
            String.format(Locale.getDefault(), "%d:%02d", *arrayOf(Integer.valueOf(position / 60), Integer.valueOf(position % 60)))
        }
    }
}
