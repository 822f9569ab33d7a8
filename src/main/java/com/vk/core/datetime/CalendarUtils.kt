/*
 * Compares calendar fields: two calendars fall on the same day when both year and day of year
 * match, each read in its own calendar's time zone.
 */
package com.vk.core.datetime

import java.util.Calendar

object CalendarUtils {

    @JvmStatic
    fun isSameYear(a: Calendar, b: Calendar): Boolean = a.get(Calendar.YEAR) == b.get(Calendar.YEAR)

    @JvmStatic
    fun isSameDay(a: Calendar, b: Calendar): Boolean =
        isSameYear(a, b) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    /** Whether day is the day before now. */
    @JvmStatic
    fun isYesterday(now: Calendar, day: Calendar): Boolean {
        // Cloned so the caller's now isn't moved. On the first day of a year, add rolls the clone
        // back to the last day of the previous year, so the year check still holds.
        val yesterday = now.clone() as Calendar
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        return isSameDay(yesterday, day)
    }
}
