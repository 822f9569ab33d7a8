package com.vk.im.ui.utils

import android.content.Intent
import android.content.IntentFilter

/**
 * Builds intent filters for receivers; timeChangeFilter matches the minute tick and the clock,
 * date and time-zone changes, so a receiver can refresh the times it shows.
 */
object IntentUtils {

    /** The broadcasts sent when the clock, the date or the time zone changes. */
    @JvmStatic
    fun timeChangeFilter(): IntentFilter = IntentFilter().apply {
        addAction(Intent.ACTION_TIME_TICK)
        addAction(Intent.ACTION_TIME_CHANGED)
        addAction(Intent.ACTION_DATE_CHANGED)
        addAction(Intent.ACTION_TIMEZONE_CHANGED)
    }
}
