/*
 * Handles a dialog bar update event by flagging the event's dialog as updated in the long-poll
 * changes and merging the loaded dialog into storage. onMissed requests the dialog's history when
 * info has no entry for it, because onInfoLoaded reads that entry with a non-null assertion.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.containsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.models.x.DialogBarUpdateLpEvent

internal class DialogBarUpdateLpTask(
    private val environment: ImEnvironment,
    private val event: DialogBarUpdateLpEvent
) : LongPollTask() {

    override fun onChanges(changes: LongPollChanges) {
        changes.addDialogUpdateId(event.dialogId)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        val dialogId = event.dialogId
        val dialog = info.dialogs[dialogId]!!
        // The merge runs inside one storage transaction, so its writes are grouped as a single
        // unit.
        environment.storageManager.runInTransaction {
            DialogInfoMergeTask(dialog).execute(environment)
        }
    }

    override fun onMissed(
        info: LongPollEntityInfo,
        missed: LongPollEntityMissed
    ) {
        val dialogId = event.dialogId
        if (info.dialogs.containsKey(dialogId)) return
        missed.historyDialogIds.add(dialogId)
    }
}
