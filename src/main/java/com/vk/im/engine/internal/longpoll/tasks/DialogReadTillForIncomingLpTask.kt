/*
 * Applies a read-till position for incoming messages of one dialog. onInfoLoaded merges the read
 * position, using the loaded dialog's value or else the fallback, and records whether the merge
 * changed anything. onChanges reads that flag to decide whether to flag the dialog as updated, and
 * always registers the read position. onInfoLoaded also works when the dialog is missing.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.containsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogReadTillMergeTask

internal class DialogReadTillForIncomingLpTask(
        private val environment: ImEnvironment,
        private val dialogId: Int,
        private val readTillId: Int,
        private val fallbackReadTillId: Int?
) : LongPollTask() {

    /**
     * This starts false and only onInfoLoaded sets it, so onChanges flags the dialog only if the
     * merge ran earlier and reported a change.
     */
    private var changed: Boolean = false

    override fun onChanges(changes: LongPollChanges) {
        if (changed) {
            changes.addDialogUpdateId(dialogId)
        }
        changes.addOutRead(dialogId, readTillId)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        val dialog = info.dialogs[dialogId]
        // A loaded dialog's unread count takes priority; otherwise the fallback is used, and it may be null.
        val forcedReadTillId = if (dialog != null) dialog.countUnread else fallbackReadTillId
        changed = DialogReadTillMergeTask(dialogId, readTillIn = readTillId, forcedTill = forcedReadTillId)
                .execute(environment)
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        // With a fallback value, onInfoLoaded can proceed without the dialog, so nothing is
        // requested.
        if (fallbackReadTillId != null) {
            return
        }

        if (!info.dialogs.containsKey(dialogId)) {
            // History is requested only when the dialog is absent from info and the read-till
            // message is also not in local storage.
            if (!(environment.storageManager.msgsStorage.getByVkId(readTillId) != null)) {
                missed.historyDialogIds.add(dialogId)
            }
        }
    }
}
