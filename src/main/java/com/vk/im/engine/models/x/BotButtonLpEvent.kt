/*
 * Carries a bot button event for one dialog as an immutable LpEvent value. Equality and hashing
 * come from all four constructor properties. toString prints them in declaration order, writing
 * null for a missing event id or action.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.conversations.BotButtonAction

data class BotButtonLpEvent constructor(

        val dialogId: Int,

        val botOwnerId: Int,

        val eventId: String?,

        val callbackAction: BotButtonAction?

) : LpEvent {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("BotButtonLpEvent(")
        sb.append("dialogId=")
        sb.append(dialogId)
        sb.append(", botOwnerId=")
        sb.append(botOwnerId)
        sb.append(", eventId=")
        sb.append(eventId)
        sb.append(", callbackAction=")
        sb.append(callbackAction)
        sb.append(")")
        return sb.toString()
    }
}
