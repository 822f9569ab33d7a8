package com.vk.core.util

import android.content.Context
import java.util.Locale

/**
 * A duration in seconds as a clock: "m:ss" under an hour, "h:mm:ss" from an hour on (a voice
 * message, a video, a call). The builder form appends to the caller's builder without clearing it.
 */
class DurationFormatter(private val context: Context) {

    fun format(seconds: Int, out: StringBuilder) {
        val total = if (seconds < 0) 0 else seconds
        val hours = total / 3600
        val minutes = total % 3600 / 60
        val secs = total % 60
        if (hours > 0) {
            out.append(hours).append(':')
            if (minutes < 10) out.append('0')
        }
        out.append(minutes).append(':')
        if (secs < 10) out.append('0')
        out.append(secs)
    }

    fun format(seconds: Int): String = StringBuilder().also { format(seconds, it) }.toString()

    /** The duration read out: "1 hour 2 minutes 5 seconds", the zero parts left out. */
    fun formatContentDescription(seconds: Int): String {
        val total = if (seconds < 0) 0 else seconds
        val parts = ArrayList<String>()
        val hours = total / 3600
        val minutes = total % 3600 / 60
        val secs = total % 60
        if (hours > 0) parts += unit(hours, "hour")
        if (minutes > 0) parts += unit(minutes, "minute")
        if (secs > 0 || parts.isEmpty()) parts += unit(secs, "second")
        return parts.joinToString(" ")
    }

    private fun unit(count: Int, name: String): String =
        String.format(Locale.US, "%d %s%s", count, name, if (count == 1) "" else "s")
}
