/*
 * Pairs a dialog id with a nullable MsgRequestStatus as an LpEvent. The status is appended through
 * its own toString, or as null when absent.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.MsgRequestStatus

data class DialogMsgRequestValueChangeLpEvent constructor(

        val dialogId: Int,

        val status: MsgRequestStatus?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogMsgRequestValueChangeLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", status=")
        sb.append(status)
        sb.append(")")
        return sb.toString()
    }
}
