package com.vk.core.util

import java.text.NumberFormat

object StringUtils {
    /** The number with the locale's digit grouping (12 345). */
    @JvmStatic
    fun formatNumber(number: Long): String = NumberFormat.getIntegerInstance().format(number)
}
