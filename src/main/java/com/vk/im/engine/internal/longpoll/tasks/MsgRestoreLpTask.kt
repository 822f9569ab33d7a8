/*
 * Restores one message and refreshes its dialog's history and info from long-poll data. onMissed
 * requests the dialog history and the message when the loaded info lacks them. onInfoLoaded then
 * writes everything in one storage transaction. onChanges marks the whole cache invalidated
 * instead of reporting single items.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.containsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs

/**
 * Задача на восстановление сообщения [msgId] и обновление истории диалога [dialogId]
 */
internal class MsgRestoreLpTask(
        private val environment: ImEnvironment,
        private val dialogId: Int,
        private val msgId: Int
) : LongPollTask(
) {
    override fun onChanges(changes: LongPollChanges) {
        changes.setCacheInvalidated(true)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        // получим диалог
        val dialog = info.dialogs[dialogId]
        // получим последнее сообщение диалога
        val dialogLastMsg = info.dialogLastMessages[dialogId]
        // получим полученное сообщение
        val msg = info.messages[msgId]!!

        environment.storageManager.runInTransaction {
            // The restored message is merged alone, with loading of neighbours on both sides
            // turned off.
            MsgHistoryFromServerMergeTask.Builder()
                    .setDialogId(dialog.id)
                    .setSingleMsg(msg)
                    .setLoadAfter(false)
                    .setLoadBefore(false)
                    .build().execute(environment)
            // When info has no last message for the dialog, every local message with an id from 1
            // to Int.MAX_VALUE in that dialog is deleted. Otherwise the last message is merged
            // with loadBefore set.
            when (dialogLastMsg) {
                null -> {
                    MsgDeleteMergeTask(MsgRangeArgs.of(dialogId, 1, Int.MAX_VALUE)).execute(environment)
                }
                else -> MsgHistoryFromServerMergeTask.Builder()
                        .setDialogId(dialog.id)
                        .setSingleMsg(dialogLastMsg)
                        .setLoadAfter(false)
                        .setLoadBefore(true)
                        .build().execute(environment)
            }
            // Dialog info from info.dialogs is merged last, inside the same transaction.
            DialogInfoMergeTask(dialog).execute(environment)
        }
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        // An index below zero means the dialog is absent from info.dialogs, so its history is
        // requested; onInfoLoaded reads dialog.id without a null check.
        if (info.dialogs.indexOfKey(dialogId) < 0) {
            missed.historyDialogIds.add(dialogId)
        }
        // onInfoLoaded dereferences this message with !!, so it must be requested whenever it is
        // absent.
        if (!info.messages.containsKey(msgId)) {
            missed.messageIds.add(msgId)
        }
    }
}
