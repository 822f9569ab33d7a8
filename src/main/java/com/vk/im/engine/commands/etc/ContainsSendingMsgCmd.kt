/*
 * Asks storage, for each dialog, for messages in the SENDING state and records whether any exist.
 * Every requested id gets an entry, so a dialog without such messages reads as false rather than
 * as a missing key.
 */
package com.vk.im.engine.commands.etc

import android.util.SparseBooleanArray
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.utils.collection.IntCollection

/** For each of the dialogs, whether a message of it is still being sent. */
class ContainsSendingMsgCmd(private val dialogIds: IntCollection) : BaseImEngineCmd<SparseBooleanArray>() {

    override fun onExecute(env: ImEnvironment): SparseBooleanArray {
        val msgs = env.storageManager.msgsStorage
        val result = SparseBooleanArray(dialogIds.size())
        // A repeated id just writes the same answer again.
        dialogIds.forEach { result.put(it, msgs.getBySyncState(it, MsgSyncState.SENDING).isNotEmpty()) }
        return result
    }

    override fun equals(other: Any?) = other is ContainsSendingMsgCmd && other.dialogIds == dialogIds

    override fun hashCode() = dialogIds.hashCode()

    override fun toString() = "ContainsSendingMsgCmd(dialogIds=$dialogIds)"
}
