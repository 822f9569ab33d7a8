package com.vk.im.engine.models.messages

/** Where a message to send comes from: the composer, or a kind of bot control the user pressed. */
sealed class MsgSendSource {

    /** Typed in the composer. */
    object Default : MsgSendSource()

    /** A control inside the message list that sends on the user's behalf. */
    abstract class Kind : MsgSendSource()

    /** Told where the composer's next message comes from (IMsgSendVc.setSourceListener). */
    interface SourceListener
}
