/*
 * Checks each dialog's FAILED messages in storage for one whose time falls within RECENT_MS of
 * now, and every id gets an entry, false when none match.
 */
package com.vk.im.engine.commands.etc

import android.util.SparseBooleanArray
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.utils.collection.IntCollection
import java.util.concurrent.TimeUnit

/** For each of the dialogs, whether a message of it failed to be sent within the last day. */
class ContainsRecentlyFailedMsgCmd(private val dialogIds: IntCollection) : BaseImEngineCmd<SparseBooleanArray>() {

    override fun onExecute(env: ImEnvironment): SparseBooleanArray {
        val msgs = env.storageManager.msgsStorage
        // Example: now at 100 000 000 ms gives since 13 600 000, and a failed message at exactly
        // that time still counts.
        val since = env.currentTime - RECENT_MS
        val result = SparseBooleanArray(dialogIds.size())
        dialogIds.forEach { id -> result.put(id, msgs.getBySyncState(id, MsgSyncState.FAILED).any { it.time >= since }) }
        return result
    }

    override fun equals(other: Any?) = other is ContainsRecentlyFailedMsgCmd && other.dialogIds == dialogIds

    override fun hashCode() = dialogIds.hashCode()

    override fun toString() = "ContainsRecentlyFailedMsgCmd(dialogIds=$dialogIds)"

    private companion object {
        /**
         * One day is 86 400 000 ms.
         */
        val RECENT_MS = TimeUnit.DAYS.toMillis(1)
    }
}
