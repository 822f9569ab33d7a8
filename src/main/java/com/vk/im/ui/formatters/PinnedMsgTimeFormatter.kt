/*
 * Formats a pinned message's timestamp with one of four localized patterns, chosen by whether the
 * time falls today, yesterday, earlier this year or in another year, measured against
 * TimeProvider's current time. Month names come from app string arrays set on one shared
 * DateFormatSymbols. The calendars, Date, FieldPosition and internal buffer are reused on every
 * call, and the calendars' lazy initialisation is unsynchronised, so one instance should not be
 * used from several threads at once. format clears and returns the internal buffer, while formatTo
 * appends to a buffer the caller supplies.
 */
package com.vk.im.ui.formatters

import android.annotation.SuppressLint
import android.content.Context
import com.vk.core.datetime.CalendarUtils
import com.vk.core.network.TimeProvider
import com.vk.im.ui.R
import java.text.DateFormatSymbols
import java.text.FieldPosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.LazyThreadSafetyMode.NONE

@SuppressLint("SimpleDateFormat")
class PinnedMsgTimeFormatter(context: Context) {

    private val symbols = DateFormatSymbols().apply {
        shortMonths = context.resources.getStringArray(R.array.months_short)
        months = context.resources.getStringArray(R.array.months_full_dep)
    }

    /**
     * Overwritten on each formatTo call, so no Date is allocated per call.
     */
    private val tempDate = Date(0)

    private val fieldPosition = FieldPosition(0)
    private val buffer = StringBuffer()

    private val nowCalendar by lazy(NONE) { Calendar.getInstance() }
    private val tempCalendar by lazy(NONE) { Calendar.getInstance() }

    private val dfTodayAt by lazy {
        SimpleDateFormat(context.getString(R.string.vkim_pinned_msg_time_today), symbols)
    }
    private val dfYesterdayAt by lazy {
        SimpleDateFormat(context.getString(R.string.vkim_pinned_msg_time_yesterday), symbols)
    }
    private val dfThisYear by lazy {
        SimpleDateFormat(context.getString(R.string.vkim_pinned_msg_time_this_year), symbols)
    }
    private val dfWithYear by lazy {
        SimpleDateFormat(context.getString(R.string.vkim_pinned_msg_time_etc), symbols)
    }

    fun formatTo(unixMillis: Long, buffer: StringBuffer) {
        nowCalendar.timeInMillis = TimeProvider.currentTime()
        tempCalendar.timeInMillis = unixMillis
        tempDate.time = unixMillis

        // Checks run in order, so a same-day time never reaches the yesterday or same-year
        // branches, and any other year falls through to the pattern that includes the year.
        when {
            CalendarUtils.isSameDay(nowCalendar, tempCalendar) -> dfTodayAt.format(tempDate, buffer, fieldPosition)
            CalendarUtils.isYesterday(nowCalendar, tempCalendar) -> dfYesterdayAt.format(
                tempDate,
                buffer,
                fieldPosition
            )
            CalendarUtils.isSameYear(nowCalendar, tempCalendar) -> dfThisYear.format(
                tempDate,
                buffer,
                fieldPosition
            )
            else -> dfWithYear.format(tempDate, buffer, fieldPosition)
        }
    }

    fun format(unixMillis: Long): String {
        // formatTo only appends, so the buffer must be emptied first or earlier results would
        // prefix this one.
        buffer.setLength(0)
        formatTo(unixMillis, buffer)
        return buffer.toString()
    }
}
