/*
 * Restores a dialog's history up to a given message from long-poll data. onMissed requests only
 * the dialog, never the message. onInfoLoaded works in one transaction: it flags the stored
 * history entry for msgId, or the nearest one, as having space before it. It then deletes the
 * dialog's local range or merges the last message with earlier loading on, and finally merges the
 * dialog info. onChanges invalidates the whole cache.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg

/**
 * Задача на восстановление истории диалога [dialogId] до сообщения [msgId]
 */
internal class MsgRestoreTillLpTask(
        private val environment: ImEnvironment,
        private val dialogId: Int,
        private val msgId: Int
) : LongPollTask() {

    override fun onChanges(changes: LongPollChanges) {
        changes.setCacheInvalidated(true)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        // получим диалог
        val dialog = info.dialogs[dialogId]
        // получим последнее сообщение диалога
        val dialogLastMsg = info.dialogLastMessages[dialogId]

        environment.storageManager.runInTransaction {
            // The transaction lambda receives the StorageManager as it, and the helpers use that
            // instance.
            val entry = findHistoryEntry(it, dialogId, msgId)
            // If no entry is found for msgId or near it, nothing is flagged, but the history and
            // the dialog info are still merged.
            if (entry != null) {
                setHistoryFlag(it, entry.localId, true)
            }
            // A missing last message in info leads to deleting the dialog's range; a present one
            // is merged into the history.
            when (dialogLastMsg) {
                null -> {
                    deleteMsgRange(environment, dialogId)
                }
                else -> {
                    mergeHistoryMsg(environment, dialogId, dialogLastMsg)
                }
            }
            mergeDialogInfo(environment, dialog)
        }
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        if (info.dialogs.indexOfKey(dialogId) < 0) {
            missed.historyDialogIds.add(dialogId)
        }
    }

    private fun findHistoryEntry(manager: StorageManager, dialogId: Int, msgId: Int): MsgHistoryEntryStorageModel? {
        val msgsStorage = manager.msgsStorage
        // Falls back to the first element of findNearest's result when msgId itself has no history
        // entry.
        val msgEntry = msgsStorage.findHistoryEntry(msgId) ?: msgsStorage.findNearest(dialogId, msgId).first
        return msgEntry
    }

    private fun setHistoryFlag(manager: StorageManager, localId: Int, fromLs: Boolean) {
        // fromLs is passed straight through as the hasSpaceBefore value, and onInfoLoaded always
        // passes true.
        manager.msgsStorage.setHasSpaceBefore(localId, fromLs)
    }

    private fun deleteMsgRange(environment: ImEnvironment, dialogId: Int) {
        // The range is built from the dialog id alone, unlike MsgRestoreLpTask, which passes
        // explicit bounds of 1 and Int.MAX_VALUE.
        MsgDeleteMergeTask(MsgRangeArgs.of(dialogId)).execute(environment)
    }

    private fun mergeHistoryMsg(environment: ImEnvironment, dialogId: Int, msg: Msg) {
        // Merges the message with loadBefore true and loadAfter false.
        MsgHistoryFromServerMergeTask.Builder()
                .setDialogId(dialogId)
                .setSingleMsg(msg)
                .setLoadAfter(false)
                .setLoadBefore(true)
                .build().execute(environment)
    }

    private fun mergeDialogInfo(environment: ImEnvironment, dialog: DialogApiModel) {
        DialogInfoMergeTask(dialog).execute(environment)
    }
}
