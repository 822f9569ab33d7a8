/*
 * Checks MsgDateFormatter's three forms against the current clock. Now gives "today at", 24 hours
 * earlier gives "yesterday at", and a date in another year gives day, month name and year.
 */
package com.vk.im.ui

import org.robolectric.RuntimeEnvironment
import com.vk.im.ui.formatters.MsgDateFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MsgDateFormatterTest {

    @Test
    fun todayYesterdayAndOtherYearsHaveTheirFormats() {
        val formatter = MsgDateFormatter(RuntimeEnvironment.getApplication())
        val now = System.currentTimeMillis()
        assertTrue(formatter.format(now).startsWith("today at "))
        // 24 * 3600 * 1000L is one day in milliseconds; the L makes the product a Long.
        assertTrue(formatter.format(now - 24 * 3600 * 1000L).startsWith("yesterday at "))
        // set keeps the current seconds and milliseconds, which change only the time of day, not
        // the date.
        val old = Calendar.getInstance().apply { set(2001, Calendar.MARCH, 5, 12, 0) }
        assertEquals("5 March 2001", formatter.format(old.timeInMillis))
    }
}
