/*
 * Holds a dialog id and a nullable Member as an LpEvent. Equality uses both fields, and toString
 * writes null when member is absent.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.Member

data class DialogAcceptChatMrLpEvent constructor(

        val dialogId: Int,

        val member: Member?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogAcceptChatMrLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", member=")
        sb.append(member)
        sb.append(")")
        return sb.toString()
    }
}
