/*
 * Describes an edit to one message, keyed by dialog id and message id. The new Msg is nullable and
 * prints as null in toString when absent.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.messages.Msg

data class MsgEditLpEvent constructor(

        val dialogId: Int,

        val msgVkId: Int,

        val msg: Msg?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("MsgEditLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", msgVkId=")
        sb.append(msgVkId)
        sb.append(", msg=")
        sb.append(msg)
        sb.append(")")
        return sb.toString()
    }
}
