/*
 * Predicate that matches any message with the given message's localId.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.messages.Msg

internal class MsgListComponentRemoveFromSelection(private val msg: Msg) : (Msg) -> Boolean {
    override fun invoke(msg2: Msg) = msg2.localId == msg.localId
}
