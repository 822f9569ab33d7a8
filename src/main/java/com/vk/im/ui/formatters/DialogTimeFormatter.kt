/*
 * Wraps one MsgFwdTimeFormatter built from the context, so every call appends through that same
 * formatter's appendDate into the caller's buffer.
 */
package com.vk.im.ui.formatters

import android.content.Context

/**
 * The time of an event of a dialog (a member's join or request date, ms) as the chat's lists show
 * it: today, yesterday, this year and other years each in their own form ([MsgFwdTimeFormatter]'s).
 */
class DialogTimeFormatter(context: Context) {
    private val formatter = MsgFwdTimeFormatter(context)

    /** Appends the time to [buffer]. */
    fun formatTime(time: Long, buffer: StringBuffer) = formatter.appendDate(time, buffer)
}
