/*
 * Applies a change to a dialog's message request status. The dialog is always flagged as updated,
 * and a PENDING status also registers it as a message request id. onInfoLoaded adjusts the
 * REQUESTS dialog counter, stores the new status and merges the loaded dialog. onMissed requests
 * the dialog's history when info lacks it.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.notContainsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.dialogs.DialogsFilter

internal class DialogMsgRequestValueChangeLpTask(
        private val environment: ImEnvironment,
        private val dialogId: Int,
        private val status: MsgRequestStatus
) : LongPollTask() {

    override fun onChanges(changes: LongPollChanges) {
        changes.addDialogUpdateId(dialogId)
        if (status == MsgRequestStatus.PENDING) {
            changes.addMsgRequestId(dialogId)
        }
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        val dialog = info.dialogs[dialogId]!!
        // PENDING adds one to the requests counter and any other status subtracts one. For
        // example, a dialog switching to PENDING raises the count from 3 to 4, and switching away
        // from it lowers 4 to 3.
        val inc = if (status == MsgRequestStatus.PENDING) 1 else -1

        // The counter, the status and the dialog merge are written in one transaction. The counter
        // update is tagged with the current phase read from system storage.
        environment.storageManager.runInTransaction {
            it.dialogsStorage.historyStorageManager.incrementCount(DialogsFilter.REQUESTS, inc, it.systemStorage.getPhase())
            it.dialogsStorage.entryStorageManager.setRequestStatus(dialogId, status)

            DialogInfoMergeTask(dialog).execute(environment)
        }
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        missed.historyDialogIds.addIf(dialogId, info.dialogs.notContainsKey(dialogId))
    }
}
