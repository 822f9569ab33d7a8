package com.vk.im.engine.models.messages

import com.vk.im.engine.models.groups.Group

/** Where a message to send comes from: the composer, or a kind of bot control the user pressed. */
sealed class MsgSendSource {

    /** Typed in the composer. */
    object Default : MsgSendSource()

    /** A control inside the message list that sends on the user's behalf. */
    abstract class Kind : MsgSendSource()

    /** Sent in a chat on behalf of a community. */
    class Sender(val group: Group) : MsgSendSource()

    /** Told where the composer's next message comes from (IMsgSendVc.setSourceListener). */
    interface SourceListener
}
