/*
 * Formats counts for display. Full numbers get NumberFormat's grouping for the default locale.
 * Compact ones are divided by a thousand or a million and rounded down to one decimal.
 */
package com.vk.core.util

import java.text.NumberFormat

object StringUtils {
    /** The number with the locale's digit grouping (12 345). */
    @JvmStatic
    fun formatNumber(number: Long): String = NumberFormat.getIntegerInstance().format(number)

    /** The number shortened to thousands or millions with one decimal (999, 1.2K, 3M). */
    @JvmStatic
    fun formatCompact(number: Long): String {
        fun short(value: Double, suffix: String): String {
            // Rounds down, not to the nearest value. For 1999, 1.999 becomes floor(19.99) / 10 =
            // 1.9, giving 1.9K. A whole result such as 3.0 drops its decimal, giving 3M. Anything
            // below 1000, negatives included, comes back as plain digits.
            val rounded = Math.floor(value * 10) / 10
            return (if (rounded % 1.0 == 0.0) rounded.toLong().toString() else rounded.toString()) + suffix
        }
        return when {
            number >= 1_000_000 -> short(number / 1_000_000.0, "M")
            number >= 1_000 -> short(number / 1_000.0, "K")
            else -> number.toString()
        }
    }
}
