/*
 * Pairs a dialog id with a nullable Member as an LpEvent value. It is compared on both fields and
 * printed as null when member is missing.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.Member

data class DialogAddChatMrLpEvent constructor(

        val dialogId: Int,

        val member: Member?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogAddChatMrLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", member=")
        sb.append(member)
        sb.append(")")
        return sb.toString()
    }
}
