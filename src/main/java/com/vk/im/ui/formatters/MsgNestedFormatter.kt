/*
 * Produces the short label for nested messages, forwarded or replied, from their count, with a
 * dedicated string for one and plural resources for other non-zero counts. msgText and contentText
 * narrow a message to its user content and choose the type themselves, while typeText and
 * typeTextOf take the type explicitly. The class is marked for the UI thread.
 */
package com.vk.im.ui.formatters


import com.vk.im.ui.R
import android.content.Context
import androidx.annotation.UiThread
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
@UiThread
class MsgNestedFormatter(private val context: Context) {

    /**
     * Zero yields an empty string. Any count other than zero or one, negatives included, goes to
     * plurals with the count as the format argument, so 5 selects the plural form for 5 and
     * substitutes 5.
     */
    fun fwdText(count: Int): String = when (count) {
        0 -> ""
        1 -> context.getString(R.string.vkim_msg_fwd_single)
        else -> context.resources.getQuantityString(R.plurals.vkim_msg_fwd_multiple, count, count)
    }

    fun replyText(count: Int): String = when (count) {
        0 -> ""
        1 -> context.getString(R.string.vkim_msg_reply_single)
        else -> context.resources.getQuantityString(R.plurals.vkim_msg_reply_multiple, count, count)
    }

    fun typeText(type: NestedMsg.Type, count: Int) = when (type) {
        NestedMsg.Type.FWD -> fwdText(count)
        NestedMsg.Type.REPLY -> replyText(count)
    }

    fun typeTextOf(content: WithUserContent, type: NestedMsg.Type): String {
        return typeText(type, content.nestedCount(type))
    }

    /**
     * Forwards take priority, so content with both forwards and replies gets only the forward
     * label.
     */
    fun contentText(content: WithUserContent): String {
        return when {
            content.hasFwd() -> fwdText(content.nestedCount(NestedMsg.Type.FWD))
            content.hasReply() -> replyText(content.nestedCount(NestedMsg.Type.REPLY))
            else -> ""
        }
    }

    /**
     * Messages without user content get an empty string.
     */
    fun msgText(msg: Msg): String {
        return when (msg) {
            is WithUserContent -> contentText(msg)
            else -> ""
        }
    }
}
