/*
 * Turns a millisecond timestamp into a message date string by comparing it with the current time
 * and picking one of four resource patterns: today, yesterday, same year, or older. format and
 * appendDate share the same calendars, Date and FieldPosition, which are reused on every call
 * instead of allocated. The lazy properties are unsynchronized, so one instance expects calls from
 * one thread at a time. appendTime skips the comparison and uses a fixed 24-hour pattern.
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

/**
 * Форматирователь даты сообщений
 * Сегодня, вчера, этот год и прочие годы - каждый со своим форматом из ресурсов
 * Время без даты - HH:mm
 */
@SuppressLint("SimpleDateFormat")
class MsgDateFormatter(context: Context) {

    private val nowCalendar by lazy(LazyThreadSafetyMode.NONE) { Calendar.getInstance() }
    private val tempCalendar by lazy(LazyThreadSafetyMode.NONE) { Calendar.getInstance() }
    private val date = Date(0)
    private val fieldPosition = FieldPosition(0)
    private val buffer = StringBuffer()
    /**
     * Month names come from a resource array and are passed to the four resource patterns; the
     * time-only pattern keeps the default symbols.
     */
    private val symbols = DateFormatSymbols().apply {
        setMonths(context.resources.getStringArray(R.array.months_full_dep))
    }
    private val dfTime by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat("HH:mm") }
    private val dfToday by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat(context.getString(R.string.vkim_msg_list_time_today), symbols) }
    private val dfYesterday by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat(context.getString(R.string.vkim_msg_list_time_yesterday), symbols) }
    private val dfThisYear by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat(context.getString(R.string.vkim_msg_list_time_this_year), symbols) }
    private val dfWithYear by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat(context.getString(R.string.vkim_msg_list_time_etc), symbols) }

    /**
     * Clears the shared buffer first, so each result holds only this timestamp; toString returns a
     * new String, so later calls do not change it.
     */
    fun format(time: Long): String {
        buffer.setLength(0)
        appendDate(time, buffer)
        return buffer.toString()
    }

    /**
     * Appends to the given buffer without clearing it. Checks run from most to least specific, so
     * a timestamp from earlier today takes the first branch even though it is also in the current
     * year.
     */
    fun appendDate(time: Long, buffer: StringBuffer) {
        nowCalendar.timeInMillis = TimeProvider.currentTime()
        tempCalendar.timeInMillis = time
        date.time = time
        when {
            CalendarUtils.isSameDay(nowCalendar, tempCalendar) -> {
                dfToday.format(date, buffer, fieldPosition)
            }
            CalendarUtils.isYesterday(nowCalendar, tempCalendar) -> {
                dfYesterday.format(date, buffer, fieldPosition)
            }
            CalendarUtils.isSameYear(nowCalendar, tempCalendar) -> {
                dfThisYear.format(date, buffer, fieldPosition)
            }
            else -> {
                dfWithYear.format(date, buffer, fieldPosition)
            }
        }
    }

    /**
     * Appends the time only, e.g. 14:05 for five past two in the afternoon, whatever the day.
     */
    fun appendTime(time: Long, buffer: StringBuffer) {
        tempCalendar.timeInMillis = time
        date.time = time
        dfTime.format(date, buffer, fieldPosition)
    }
}
