/*
 * Describes one added message in a dialog as an LpEvent: its message id, an optional reply id,
 * message, keyboard and mention list, plus a silent flag. toString prints all seven properties in
 * declaration order.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.messages.Msg

data class MsgAddLpEvent constructor(

        val dialogId: Int,

        val msgVkId: Int,

        val replyCnvMsgId: Int?,

        val msg: Msg?,

        val keyboard: BotKeyboard?,

        val silent: Boolean,

        val mentionMembers: List<Int>?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("MsgAddLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", msgVkId=")
        sb.append(msgVkId)
        sb.append(", replyCnvMsgId=")
        sb.append(replyCnvMsgId)
        sb.append(", msg=")
        sb.append(msg)
        sb.append(", keyboard=")
        sb.append(keyboard)
        sb.append(", silent=")
        sb.append(silent)
        sb.append(", mentionMembers=")
        sb.append(mentionMembers)
        sb.append(")")
        return sb.toString()
    }
}
