/*
 * Wraps reads and writes of a dialog's stored pinned message. Writes convert a MsgFromUser into a
 * PinnedMsg re-keyed with a new system-storage id. A null message clears the pin and marks it
 * hidden. These helpers go through env.storageManager directly rather than a transaction
 * dependency, so any transaction is up to the caller.
 */
package com.vk.im.engine.internal.merge.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.PinnedMsg

object DialogMergeUtils {

    /**
     * Each call generates a new system id, so converting the same message twice yields different
     * local ids.
     */
    private fun toPinnedMsg(pinnedMsg: MsgFromUser, env: ImEnvironment):
            PinnedMsg = PinnedMsg(pinnedMsg).copyWithIdOffset { env.storageManager.systemStorage.generateId() }

    /**
     * A non-null message is stored without a visibility flag, so its visibility is left to
     * setPinnedMsg in storage. Null always stores hidden.
     */
    fun setPinnedMsg(env: ImEnvironment, dialogId: Int, pinnedMsg: MsgFromUser?) {
        if (pinnedMsg == null) {
            env.storageManager.dialogsStorage.entryStorageManager.setPinnedMsgWithVisibility(dialogId, null, false)
        } else {
            val m = toPinnedMsg(pinnedMsg,env)
            env.storageManager.dialogsStorage.entryStorageManager.setPinnedMsg(dialogId, m)
        }
    }

    /**
     * When pinnedMsg is null, isVisible is ignored and the pin is stored as hidden.
     */
    fun setPinnedMsgWithFlag(env: ImEnvironment, dialogId: Int, pinnedMsg: MsgFromUser?, isVisible:Boolean) {
        if (pinnedMsg == null) {
            env.storageManager.dialogsStorage.entryStorageManager.setPinnedMsgWithVisibility(dialogId, null, false)
        } else {
            val m = toPinnedMsg(pinnedMsg,env)
            env.storageManager.dialogsStorage.entryStorageManager.setPinnedMsgWithVisibility(dialogId, m,  isVisible)
        }
    }


    fun hasPinnedMsg(env: ImEnvironment, dialogId: Int):Boolean = env.storageManager.dialogsStorage.entryStorageManager.hasPinnedMsg(dialogId)

    fun hasPinnedMsgAt(env: ImEnvironment, dialogId: Int, cnvMsgId: Int):Boolean = env.storageManager.dialogsStorage.entryStorageManager.isPinnedMsg(dialogId, cnvMsgId)

    /**
     * Matching is by the message's in-conversation id (cnvMsgId), not by its local id.
     */
    fun hasPinnedMsgId(env: ImEnvironment, dialogId: Int, msg:Msg):Boolean =
        DialogMergeUtils.hasPinnedMsgAt(env,dialogId, msg.cnvMsgId)

    fun clearPinnedMsg(env: ImEnvironment, dialogId: Int) {
        env.storageManager.dialogsStorage.entryStorageManager.clearPinnedMsg(dialogId)
    }
}
