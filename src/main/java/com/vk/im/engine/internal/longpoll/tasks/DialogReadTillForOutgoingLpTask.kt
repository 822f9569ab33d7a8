/*
 * Applies a read-till position for outgoing messages of one dialog. onInfoLoaded merges the
 * position and records whether anything changed, and onChanges flags the dialog as updated only
 * after such a change, while always registering the read position. The task has no onMissed and
 * does not read the loaded info.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogReadTillMergeTask

internal class DialogReadTillForOutgoingLpTask(
        private val environment: ImEnvironment,
        private val dialogId: Int,
        private val readTillId: Int
) : LongPollTask() {

    private var changed: Boolean = false

    override fun onChanges(changes: LongPollChanges) {
        if (changed) {
            changes.addDialogUpdateId(dialogId)
        }
        changes.addInRead(dialogId, readTillId)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        changed = DialogReadTillMergeTask(dialogId, readTillOut = readTillId)
                .execute(environment)
    }
}
