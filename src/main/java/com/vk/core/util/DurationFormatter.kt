/*
 * Splits a count of seconds into hours, minutes and seconds. It writes them either as a clock into
 * a StringBuilder or as plural phrases from resources joined by spaces.
 */
package com.vk.core.util

import android.content.Context
import com.vk.im.ui.R

/** A duration in seconds as a clock ("4:05", "1:02:03"), and as words for accessibility. */
class DurationFormatter(private val context: Context) {

    fun format(seconds: Int): String = StringBuilder().also { format(seconds, it) }.toString()

    /** Appends [seconds] as a clock to [sb]. */
    fun format(seconds: Int, sb: StringBuilder) {
        // A negative input counts as zero, giving "0:00".
        val s = Math.max(seconds, 0)
        val hours = s / 3600
        val minutes = s % 3600 / 60
        val secs = s % 60
        if (hours > 0) {
            sb.append(hours).append(':')
            // Minutes get a leading zero only after an hour part: 3723 s gives "1:02:03", while
            // 245 s gives "4:05".
            if (minutes < 10) sb.append('0')
        }
        sb.append(minutes).append(':')
        if (secs < 10) sb.append('0')
        sb.append(secs)
    }

    /** [seconds] in words: "4 minutes 5 seconds". */
    fun formatContentDescription(seconds: Int): String {
        val s = Math.max(seconds, 0)
        val res = context.resources
        val parts = ArrayList<String>()
        if (s >= 3600) parts += res.getQuantityString(R.plurals.vkim_duration_hours, s / 3600, s / 3600)
        // Minutes appear for any duration of a minute or more, even when they are zero; seconds
        // always appear. So 3600 s gives hours, zero minutes and zero seconds.
        if (s >= 60) parts += res.getQuantityString(R.plurals.vkim_duration_minutes, s % 3600 / 60, s % 3600 / 60)
        parts += res.getQuantityString(R.plurals.vkim_duration_seconds, s % 60, s % 60)
        return parts.joinToString(" ")
    }
}
