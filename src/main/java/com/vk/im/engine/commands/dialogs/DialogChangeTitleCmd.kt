/*
 * Sends messages.editChat, then writes the title into the stored chat and posts the reread dialog
 * as OnDialogUpdateEvent.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Renames a chat (messages.editChat); once the server has it, the stored chat takes the title and
 * its update is announced (the chat's header and settings show it).
 */
class DialogChangeTitleCmd(
    private val dialogId: Int,
    private val title: String,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // The dialog id is turned into the chat id by ImDialogsUtils.dialogIdToPeerId; if this
        // call throws, the storage write below never runs and the stored title stays as it was.
        env.apiManager.execute(MethodCall.Builder()
            .method("messages.editChat")
            .args("chat_id", ImDialogsUtils.dialogIdToPeerId(dialogId))
            .args("title", title)
            .awaitNetwork(awaitNetwork)
            .build())
        env.storageManager.dialogsStorage.entryStorageManager.setChatTitle(dialogId, title)
        // Reread from cache after the write, so the event carries the new title.
        env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
    }

    override fun toString() = "DialogChangeTitleCmd(dialogId=$dialogId, title=$title)"
}
