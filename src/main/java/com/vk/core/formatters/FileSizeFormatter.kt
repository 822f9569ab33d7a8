/*
 * Turns a byte count into short text using binary steps of 1024.
 */
package com.vk.core.formatters

import java.util.Locale

/** A file's size in bytes as text: "512 B", "12 KB", "1.2 MB", "3.4 GB". */
object FileSizeFormatter {

    private val UNITS = arrayOf("KB", "MB", "GB", "TB")

    fun format(size: Long): String = format(size, StringBuilder()).toString()

    /** Appends the size to [sb] and returns it. */
    fun format(size: Long, sb: StringBuilder): StringBuilder {
        if (size < 1024) {
            // Negative sizes print as "0 B".
            return sb.append(size.coerceAtLeast(0)).append(" B")
        }
        var value = size / 1024.0
        var unit = 0
        // Divides until the value is below 1024 or the unit is TB, so larger sizes stay in TB.
        // Example: 5,000,000 bytes is 4882.8 KB, then 4.77 MB, printed as "4.8 MB".
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        // Whole units from 10 up, one decimal below.
        val number = if (value >= 10) String.format(Locale.US, "%.0f", value) else String.format(Locale.US, "%.1f", value)
        return sb.append(number).append(' ').append(UNITS[unit])
    }
}
