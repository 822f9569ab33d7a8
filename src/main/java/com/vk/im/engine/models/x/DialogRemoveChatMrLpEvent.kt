/*
 * Carries a dialog id and an optional Member as an immutable LpEvent. Both properties decide
 * equality, and a missing member prints as null.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.Member

data class DialogRemoveChatMrLpEvent constructor(

        val dialogId: Int,

        val member: Member?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DialogRemoveChatMrLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", member=")
        sb.append(member)
        sb.append(")")
        return sb.toString()
    }
}
