/*
 * Formats a forwarded message's timestamp with one of four resource patterns, chosen by how the
 * timestamp compares with the current time: same day, previous day, same year, or any other.
 * format returns a String, appendDate appends to a caller's StringBuffer, and formatInto appends
 * to a StringBuilder, and all three go through appendDate. They share the same calendars, Date,
 * FieldPosition and buffer, which are reused on each call, and the unsynchronized lazies mean one
 * instance expects one thread at a time.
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
 * Форматирователь времени пересланных сообщений
 * Сегодня, вчера, этот год и прочие годы - каждый со своим форматом из ресурсов
 */
@SuppressLint("SimpleDateFormat")
class MsgFwdTimeFormatter(context: Context) {

    private val nowCalendar by lazy(LazyThreadSafetyMode.NONE) { Calendar.getInstance() }
    private val tempCalendar by lazy(LazyThreadSafetyMode.NONE) { Calendar.getInstance() }
    private val date = Date(0)
    private val fieldPosition = FieldPosition(0)
    private val buffer = StringBuffer()
    /**
     * Both short and full month names are replaced from resources, so the patterns can use either
     * the abbreviated or the full month field.
     */
    private val symbols = DateFormatSymbols().apply {
        setShortMonths(context.resources.getStringArray(R.array.months_short))
        setMonths(context.resources.getStringArray(R.array.months_full_dep))
    }
    private val dfTodayAt by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat(context.getString(R.string.vkim_msg_list_fwd_time_today), symbols) }
    private val dfYesterdayAt by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat(context.getString(R.string.vkim_msg_list_fwd_time_yesterday), symbols) }
    private val dfThisYear by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat(context.getString(R.string.vkim_msg_list_fwd_time_this_year), symbols) }
    private val dfWithYear by lazy(LazyThreadSafetyMode.NONE) { SimpleDateFormat(context.getString(R.string.vkim_msg_list_fwd_time_etc), symbols) }

    fun format(time: Long): String {
        buffer.setLength(0)
        appendDate(time, buffer)
        return buffer.toString()
    }

    /**
     * Does not clear the target buffer. Same day is tested before same year, so today's timestamps
     * never fall through to the this-year pattern. The position written into fieldPosition is
     * never read.
     */
    fun appendDate(time: Long, buffer: StringBuffer) {
        nowCalendar.timeInMillis = TimeProvider.currentTime()
        tempCalendar.timeInMillis = time
        date.time = time
        when {
            CalendarUtils.isSameDay(nowCalendar, tempCalendar) -> {
                dfTodayAt.format(date, buffer, fieldPosition)
            }
            CalendarUtils.isYesterday(nowCalendar, tempCalendar) -> {
                dfYesterdayAt.format(date, buffer, fieldPosition)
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
     * Builds the text in the internal buffer and then appends it, so text already in the builder
     * is kept, e.g. a prefix followed by the date.
     */
    fun formatInto(time: Long, builder: StringBuilder) {
        buffer.setLength(0)
        appendDate(time, buffer)
        builder.append(buffer)
    }
}
