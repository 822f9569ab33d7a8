/*
 * Wraps a dialog id and an optional Member as an LpEvent. Equality covers both properties, and a
 * null member appears as the text null in toString.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.Member

data class DialogAdminAddLpEvent constructor(

        val dialogId: Int,

        val member: Member?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogAdminAddLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", member=")
        sb.append(member)
        sb.append(")")
        return sb.toString()
    }
}
