/*
 * Calls messages.removeChatUser, then removes the member from the stored members, lowers the
 * stored count by one and posts the reread dialog.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Removes another member from a chat (messages.removeChatUser; the server refuses one who may not);
 * then the stored chat loses the member and its update is announced.
 */
class DialogMemberKickCmd(
    private val dialogId: Int,
    private val member: Member,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // Only member.id is sent, not the member's type; if this call throws, storage is left
        // untouched and no event is posted.
        env.apiManager.execute(MethodCall.Builder()
            .method("messages.removeChatUser")
            .args("chat_id", ImDialogsUtils.dialogIdToPeerId(dialogId))
            .args("member_id", member.id)
            .awaitNetwork(awaitNetwork)
            .build())
        val storage = env.storageManager.dialogsStorage.entryStorageManager
        storage.removeMember(dialogId, member)
        // The count is lowered by one whatever removeMember found in storage; e.g. a stored count
        // of 10 becomes 9 even when the member was not in the stored list.
        storage.changeMembersCount(dialogId, -1)
        env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
    }

    override fun toString() = "DialogMemberKickCmd(dialogId=$dialogId, member=$member)"
}
