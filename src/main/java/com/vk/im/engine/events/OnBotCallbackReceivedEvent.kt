/*
 * Pairs a dialog id and bot owner id with an optional bot button callback action.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.conversations.BotButtonAction

data class OnBotCallbackReceivedEvent(
    val dialogId: Int,
    val botOwnerId: Int,
    val callbackAction: BotButtonAction?
): Event()
