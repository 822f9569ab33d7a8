package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Returns to a chat left before (messages.addChatUser with the signed-in member), then marks the
 * stored chat as joined and announces it.
 */
class DialogsReturnCmd(
    private val dialogId: Int,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.apiManager.execute(MethodCall.Builder()
            .method("messages.addChatUser")
            .args("chat_id", ImDialogsUtils.dialogIdToMemberId(dialogId))
            .args("user_id", env.member.id)
            .awaitNetwork(awaitNetwork)
            .build())
        env.storageManager.dialogsStorage.entryStorageManager.setLeft(dialogId, false)
        env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
    }

    override fun equals(other: Any?) = other is DialogsReturnCmd && other.dialogId == dialogId &&
        other.awaitNetwork == awaitNetwork && other.changerTag == changerTag

    override fun hashCode() = dialogId

    override fun toString() = "DialogsReturnCmd(dialogId=$dialogId)"
}
