/*
 * Clears a dialog's message history in a fixed order: it cancels the dialog's pending send jobs,
 * asks the server to delete the conversation, and then deletes the matching cached messages inside
 * one storage transaction. After the transaction it fetches the latest message from the network
 * through MsgHistoryGetCmd, so the cache learns what the server still holds. It then posts a
 * cache-invalidation event tagged with changerTag. Equality and hashing cover all three
 * constructor values.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.internal.Validation
import com.vk.im.engine.internal.api_commands.messages.MessagesDeleteConversationApiCmd
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.internal.f.AssertUtils
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.extensions.cancelMsgSendByDialogId

class MsgHistoryClearCmd(
    private val dialogId: Int,
    private val isAwaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Boolean>() {

    // Validation
    init {
        // Runs at construction, so a command with an invalid dialogId fails before it cancels any
        // job or calls the server.
        AssertUtils.checkArgument("dialogId", dialogId, Validation.isValidDialogId(dialogId))
    }

    /**
     * Returns true whenever it reaches the end. Failures from the API call, storage or the refetch
     * propagate as exceptions rather than as false.
     */
    override fun onExecute(env: ImEnvironment): Boolean {

        // 1) Cancel all pending msgs
        env.jobManager.cancelMsgSendByDialogId("clear msg history", dialogId)

        // 2) Send clear history
        val tillVkId = env.apiManager.execute(MessagesDeleteConversationApiCmd(dialogId, isAwaitNetwork))

        // X) Clear and refresh history
        env.storageManager.runInTransaction { storageManager ->
            if (tillVkId > 0) {
                // Deletes cached messages with vkId from 1 up to the server's returned boundary;
                // for example, tillVkId 500 removes ids 1 to 500. A result of zero or less skips
                // this range delete.
                MsgDeleteMergeTask(MsgRangeArgs.forVkIdRange(dialogId, 1, tillVkId)).execute(env)
            }

            // Удаляем все несинхронизированные сообщения
            val notSyncedMsgs = storageManager.msgsStorage.getSyncingEntries(dialogId)
            // Entries still syncing are deleted one at a time by localId, apart from the vkId
            // range above, within the same transaction.
            for (msg in notSyncedMsgs) {
                MsgDeleteMergeTask(MsgRangeArgs.forLocalId(dialogId, msg.localId)).execute(env)
            }
        }
        // Runs after the transaction has committed. It asks the network for the single latest
        // message, and the returned history is discarded: only the merge into storage matters.
        val args = MsgHistoryGetArgs.Builder()
            .setDialogId(dialogId)
            .setMode(MsgHistoryLoadLatestMode)
            .setLimit(1)
            .setSource(Source.NETWORK)
            .setAwaitNetwork(isAwaitNetwork)
            .setChangerTag(changerTag)
            .build()
        env.submitCommandDirect(this, MsgHistoryGetCmd(args))

        // Y) Inform all about changes
        env.postEvent(this, OnCacheInvalidateEvent(changerTag, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE))
        // Reached only after the event is posted, which comes after both the storage changes and
        // the refetch.
        return true
    }

    /**
     * Two commands are equal only when dialogId, isAwaitNetwork and changerTag all match.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is MsgHistoryClearCmd -> return false
        }
        other as MsgHistoryClearCmd
        when {
            dialogId != other.dialogId -> return false
            isAwaitNetwork != other.isAwaitNetwork -> return false
            changerTag != other.changerTag -> return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + isAwaitNetwork.hashCode()
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "MsgHistoryClearCmd(" +
                "dialogId=$dialogId, " +
                "isAwaitNetwork=$isAwaitNetwork, " +
                "changerTag=$changerTag" +
                ")"
}
