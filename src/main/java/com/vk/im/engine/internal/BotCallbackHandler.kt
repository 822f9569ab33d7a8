/*
 * Forwards a bot's answer to a button press as an event, with no other processing.
 */
package com.vk.im.engine.internal

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnBotCallbackReceivedEvent
import com.vk.im.engine.models.conversations.BotButtonAction

/** Hands what a bot answers to a pressed button (show a text, open a link ...) to the screens. */
class BotCallbackHandler(private val env: ImEnvironment) {

    fun handle(botOwnerId: Int, dialogId: Int, action: BotButtonAction) {
        // The event takes the dialog id before the bot owner's id, the reverse of this method's
        // order.
        env.postEvent(this, OnBotCallbackReceivedEvent(dialogId, botOwnerId, action))
    }
}
