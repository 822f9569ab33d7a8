/*
 * Formats each message into tab-separated, timestamped lines and passes them to a FileWritable,
 * which is initialised with the settings on construction and stopped on close. Every thread reuses
 * its own Calendar, and any exception while formatting or writing is swallowed.
 */
package com.vk.log.c

import com.vk.log.L
import com.vk.log.e.FileWritable
import com.vk.log.settings.FileSettings
import java.util.Calendar
import java.util.Locale

open class FileTarget constructor(private val settings: FileSettings, private var writer: FileWritable) : LogTarget() {
    private val calendars = CalendarThreadLocal()

    private val newlineRegex = Regex("\n")

    /**
     * Calendar is not thread-safe, so each thread gets its own instance.
     */
    private class CalendarThreadLocal : ThreadLocal<Calendar>() {
        override fun initialValue(): Calendar {
            return Calendar.getInstance()
        }
    }

    init {
        writer.init(settings)
    }

    private fun levelName(type: L.LogType): String {
        return when (type) {
            L.LogType.d -> "D"
            L.LogType.v -> "V"
            L.LogType.i -> "I"
            L.LogType.w -> "W"
            L.LogType.e -> "E"
        }
    }


    private fun writeLog(type: L.LogType, tag: String?, message: String?) {
        try {
            if (!writer.isActive()) return
            val calendar = calendars.get()
            if (calendar == null) return
            val currentTimeMillis = System.currentTimeMillis()
            calendar.timeInMillis = currentTimeMillis

            val millisTime = calendar.timeInMillis

            // A null message or an inactive writer writes nothing.
            if (message == null) return
            // Trailing empty pieces are dropped, so "a\nb\n" becomes ["a", "b"].
            val lines = message.split(newlineRegex).dropLastWhile({ it.isEmpty() }).toTypedArray()
            val level = levelName(type)


            val buffer = StringBuilder()
            // Day and month are zero-padded to two digits, with month shifted from Calendar's
            // 0-based value.
            buffer.append(String.format(Locale.getDefault(), "%02d.%02d.%d",
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR)))

            buffer.append(" ")
            // Hour, minute and second are unpadded, so 9:05:07 prints as 9:5:7.
            buffer.append(calendar.get(Calendar.HOUR_OF_DAY))
            buffer.append(":")
            buffer.append(calendar.get(Calendar.MINUTE))
            buffer.append(":")
            buffer.append(calendar.get(Calendar.SECOND))
            buffer.append(":")
            // The remainder keeps only milliseconds, e.g. 1234567 gives 567.
            buffer.append('\t').append(millisTime % 1000)
            buffer.append('\t').append(level)
            buffer.append('\t').append(tag)
            val logBuilder = buffer.toString()
            // Every line repeats the full prefix, so a two-line message produces two prefixed
            // records.
            for (line in lines) {
                writer.write(logBuilder)
                writer.write(line)
                writer.write("\n")
            }
        } catch (e: Exception) {
        }
    }

    override fun close() {
        writer.stop()
    }

    override fun log(type: L.LogType, tag: String?, message: String?) {
        writeLog(type, tag, message)
    }

    companion object
}
