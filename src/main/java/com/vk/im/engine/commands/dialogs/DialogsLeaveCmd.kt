package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Leaves a chat (messages.removeChatUser with the signed-in member), then marks the stored chat as
 * left and announces it.
 */
class DialogsLeaveCmd(
    private val dialogId: Int,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) = changeChatMembership(env, dialogId, awaitNetwork, changerTag, left = true)

    override fun equals(other: Any?) = other is DialogsLeaveCmd && other.dialogId == dialogId &&
        other.awaitNetwork == awaitNetwork && other.changerTag == changerTag

    override fun hashCode() = dialogId

    override fun toString() = "DialogsLeaveCmd(dialogId=$dialogId)"
}

/**
 * The signed-in member leaves the chat (messages.removeChatUser) or returns to it
 * (messages.addChatUser); the stored chat is then marked so and announced.
 */
internal fun BaseImEngineCmd<*>.changeChatMembership(env: ImEnvironment, dialogId: Int, awaitNetwork: Boolean, changerTag: Any?, left: Boolean) {
    env.apiManager.execute(MethodCall.Builder()
        .method(if (left) "messages.removeChatUser" else "messages.addChatUser")
        .args("chat_id", ImDialogsUtils.dialogIdToMemberId(dialogId))
        .args(if (left) "member_id" else "user_id", env.member.id)
        .awaitNetwork(awaitNetwork)
        .build())
    env.storageManager.dialogsStorage.entryStorageManager.setLeft(dialogId, left)
    env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
}
