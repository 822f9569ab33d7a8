/*
 * Returning to a chat is changeChatMembership with left set to false: messages.addChatUser with
 * the signed-in member as user_id, then the stored left flag cleared and an update posted.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd

/**
 * Returns to a chat left before (messages.addChatUser with the signed-in member), then marks the
 * stored chat as joined and announces it.
 */
class DialogsReturnCmd(
    private val dialogId: Int,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) = changeChatMembership(env, dialogId, awaitNetwork, changerTag, left = false)

    /**
     * Uses the same equality and hash scheme as DialogsLeaveCmd.
     */
    override fun equals(other: Any?) = other is DialogsReturnCmd && other.dialogId == dialogId &&
        other.awaitNetwork == awaitNetwork && other.changerTag == changerTag

    override fun hashCode() = dialogId

    override fun toString() = "DialogsReturnCmd(dialogId=$dialogId)"
}
