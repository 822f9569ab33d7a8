package com.vk.im.engine.models.messages

import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.ButtonActionSource

import com.vk.im.engine.models.groups.Group

/** Where a message to send comes from: the composer, or a kind of bot control the user pressed. */
sealed class MsgSendSource {

    /** Typed in the composer. */
    object Default : MsgSendSource()

    /** A control inside the message list that sends on the user's behalf. */
    abstract class Kind : MsgSendSource()

    /** Sent in a chat on behalf of a community. */
    class Sender(val group: Group) : MsgSendSource()

    /** A bot's button that the user pressed: the message says its text and carries its payload. */
    abstract class Bot(val button: BotButton) : MsgSendSource()

    /** A button of the bot keyboard under the composer. */
    class MsgBotButton(button: BotButton, val actionSource: ButtonActionSource) : Bot(button)

    /** A button of a keyboard inside a message (a bot's inline keyboard or a carousel's card): sent as the bot's buttons are. */
    class Keyboard(val button: BotButton, val actionSource: ButtonActionSource) : Kind()

    /** Told where the composer's next message comes from (IMsgSendVc.setSourceListener). */
    interface SourceListener
}
