/*
 * Holds a dialog id and a nullable Member as an immutable LpEvent. Equality uses both fields, and
 * toString prints null for an absent member.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.Member

data class DialogAdminRemoveLpEvent constructor(

        val dialogId: Int,

        val member: Member?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogAdminRemoveLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", member=")
        sb.append(member)
        sb.append(")")
        return sb.toString()
    }
}
