/*
 * Bundles several messages for one dialog into a single LpEvent, alongside keyboards and silent
 * and mention flags held in int-keyed sparse collections. Any of the four collections may be null.
 */
package com.vk.im.engine.models.x

import android.util.SparseArray
import android.util.SparseBooleanArray

import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.messages.Msg

data class MsgAddBatchLpEvent constructor(

        val dialogId: Int,

        val msgs: SparseArray<out Msg>?,

        val dialogKeyboardFromMsg: SparseArray<BotKeyboard>?,

        val silentStatus: SparseBooleanArray?,

        val mentionStatus: SparseBooleanArray?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("MsgAddBatchLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", msgs=")
        sb.append(msgs)
        sb.append(", dialogKeyboardFromMsg=")
        sb.append(dialogKeyboardFromMsg)
        sb.append(", silentStatus=")
        sb.append(silentStatus)
        sb.append(", mentionStatus=")
        sb.append(mentionStatus)
        sb.append(")")
        return sb.toString()
    }
}
