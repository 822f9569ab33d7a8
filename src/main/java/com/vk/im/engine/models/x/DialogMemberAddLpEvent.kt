/*
 * Carries a dialog id and an optional Member as an LpEvent value. Both fields drive equality, and
 * toString renders a missing member as null.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.Member

data class DialogMemberAddLpEvent constructor(

        val dialogId: Int,

        val member: Member?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogMemberAddLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", member=")
        sb.append(member)
        sb.append(")")
        return sb.toString()
    }
}
