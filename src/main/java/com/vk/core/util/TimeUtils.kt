/*
 * Reads "now" from TimeProvider.currentTime() in milliseconds and formats unix seconds in the
 * default locale and time zone. formatTime and formatRelativeTime both fall back on formatDate for
 * the day part.
 */
package com.vk.core.util

import com.vk.core.network.TimeProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates on the server's clock and their display. */
object TimeUtils {

    /** A calendar set to the current time of the server's clock. */
    @JvmStatic
    fun getCurrentCalendar(): Calendar = Calendar.getInstance().apply { timeInMillis = TimeProvider.currentTime() }

    /** Now, in seconds since 1970 (the server's clock when known). */
    @JvmStatic
    fun currentTime(): Int = (TimeProvider.currentTime() / 1000).toInt()

    /** The day and hour of [seconds] (unix time): "13 December, 19:30" (the year added as in [formatDate]). */
    @JvmStatic
    fun formatTime(seconds: Int): String =
        formatDate(seconds) + ", " + SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(seconds * 1000L))

    /** The day of [seconds] (unix time) as "13 December", with the year when it is not this year's. */
    @JvmStatic
    fun formatDate(seconds: Int): String {
        // seconds * 1000L widens to Long first. An Int product would overflow for any time more
        // than about 24 days after 1970.
        val date = Date(seconds * 1000L)
        // Compares the year of "now" on the server's clock with the year of the date, both in the
        // default time zone.
        val thisYear = getCurrentCalendar()[Calendar.YEAR] == Calendar.getInstance().apply { time = date }[Calendar.YEAR]
        return SimpleDateFormat(if (thisYear) "d MMMM" else "d MMMM yyyy", Locale.getDefault()).format(date)
    }

    /** [seconds] (unix time) as "just now", "5 min ago", "3 h ago" within a day, else as [formatDate]. */
    @JvmStatic
    fun formatRelativeTime(seconds: Int, resources: android.content.res.Resources): String {
        // A future time gives a negative ago, which is under 60 and shows as "just now". Integer
        // division rounds down: ago 150 gives 2 min, and ago 7300 gives 2 h.
        val ago = TimeProvider.currentTime() / 1000 - seconds
        return when {
            ago < 60 -> resources.getString(com.vtosters.lite.R.string.time_just_now)
            ago < 3600 -> resources.getString(com.vtosters.lite.R.string.time_minutes_ago, ago / 60)
            ago < 24 * 3600 -> resources.getString(com.vtosters.lite.R.string.time_hours_ago, ago / 3600)
            else -> formatDate(seconds)
        }
    }
}
