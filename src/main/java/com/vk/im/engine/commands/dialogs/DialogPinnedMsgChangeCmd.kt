/*
 * msgVkId picks the branch throughout: nonzero pins that message, 0 unpins. The server call comes
 * first and always waits for the network. The stored dialog is then updated from the stored
 * message, and the reread dialog is posted.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.internal.merge.dialogs.DialogMergeUtils
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Pins a message of a dialog (messages.pin) or, with [msgVkId] 0, unpins the dialog's pinned
 * message (messages.unpin) — the message menu's PIN and UNPIN and the pinned bar's detach. The
 * stored dialog takes the change at once (a stored message pinned shows), then it is announced.
 */
class DialogPinnedMsgChangeCmd(
    private val dialogId: Int,
    private val msgVkId: Int,
    private val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // peer_id takes dialogId as is, with no conversion.
        val call = MethodCall.Builder()
            .method(if (msgVkId != 0) "messages.pin" else "messages.unpin")
            .args("peer_id", dialogId)
        // message_id is sent only when pinning; unpin takes the peer alone.
        if (msgVkId != 0) call.args("message_id", msgVkId)
        // Waiting for the network is fixed to true; the command has no parameter for it.
        env.apiManager.execute(call.awaitNetwork(true).build())
        if (msgVkId != 0) {
            // Only a stored message that is a MsgFromUser is pinned locally; if it is missing or
            // another kind, the stored pin is left as it was, yet the event below is still posted.
            val msg = env.storageManager.msgsStorage.getByVkId(msgVkId) as? MsgFromUser
            if (msg != null) DialogMergeUtils.setPinnedMsgWithFlag(env, dialogId, msg, true)
        } else {
            DialogMergeUtils.setPinnedMsg(env, dialogId, null)
        }
        env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
    }

    override fun equals(other: Any?) = other is DialogPinnedMsgChangeCmd && other.dialogId == dialogId &&
        other.msgVkId == msgVkId && other.changerTag == changerTag

    /**
     * changerTag is left out; e.g. dialog 2 with message 10 hashes to 72.
     */
    override fun hashCode() = 31 * dialogId + msgVkId

    override fun toString() = "DialogPinnedMsgChangeCmd(dialogId=$dialogId, msgVkId=$msgVkId)"
}
