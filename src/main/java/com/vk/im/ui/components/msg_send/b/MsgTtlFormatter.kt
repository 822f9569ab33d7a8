/*
 * Formats a remaining time in milliseconds as mm:ss below an hour, and as an hourly plural string
 * otherwise.
 */
package com.vk.im.ui.components.msg_send.b

import android.content.Context

import com.vk.im.ui.R

import com.vk.core.util.AppContextHolder
import com.vk.core.util.getQuantityString

import java.util.concurrent.TimeUnit

internal object MsgTtlFormatter {

    private val context: Context = AppContextHolder.context!!

    fun format(ttl: Long): String {
        if (ttl <= 0L) {
            return "00:00"
        }
        // E.g. 125000 ms is 2 minutes and 125 % 60 = 5 seconds, giving 02:05, while 3600000 ms
        // reaches 60 minutes and takes the plural branch.
        return if (TimeUnit.MILLISECONDS.toMinutes(ttl) < 60)
            String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(ttl),
                TimeUnit.MILLISECONDS.toSeconds(ttl) % 60
            )
        else
            context.getQuantityString(R.plurals.time_ago_hour, TimeUnit.MILLISECONDS.toHours(ttl).toInt())
    }
}
