/*
 * Pairs a dialog id with a nullable Member as an LpEvent. Equality compares both properties, and
 * toString shows null when no member is set.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.Member

data class DialogMemberRemoveLpEvent constructor(

        val dialogId: Int,

        val member: Member?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogMemberRemoveLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", member=")
        sb.append(member)
        sb.append(")")
        return sb.toString()
    }
}
