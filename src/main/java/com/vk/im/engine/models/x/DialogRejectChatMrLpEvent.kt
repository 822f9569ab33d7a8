/*
 * Holds a dialog id and a nullable Member as an LpEvent value. Equality uses both fields, and
 * toString writes null for an absent member.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.Member

data class DialogRejectChatMrLpEvent constructor(

        val dialogId: Int,

        val member: Member?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogRejectChatMrLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", member=")
        sb.append(member)
        sb.append(")")
        return sb.toString()
    }
}
