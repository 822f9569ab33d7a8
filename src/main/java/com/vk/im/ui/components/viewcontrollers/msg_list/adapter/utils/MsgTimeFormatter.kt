/*
 * Appends a message's time to a caller's StringBuilder through one shared instance, DEFAULT.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.utils

import android.content.Context
import android.text.format.DateFormat
import com.vk.im.engine.models.messages.Msg
import java.util.Date

/** The time a message bubble shows: hours and minutes in the device's 12/24-hour style. */
class MsgTimeFormatter private constructor() {

    /**
     * Appends without clearing out; msg.time goes to Date as milliseconds since the epoch.
     */
    fun format(msg: Msg, context: Context, out: StringBuilder) {
        out.append(DateFormat.getTimeFormat(context).format(Date(msg.time)))
    }

    companion object {
        @JvmField
        val DEFAULT = MsgTimeFormatter()
    }
}
