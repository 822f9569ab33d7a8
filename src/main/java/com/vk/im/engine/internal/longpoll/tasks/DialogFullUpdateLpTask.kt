/*
 * Handles a full update of one dialog by flagging its id in the long-poll changes and merging the
 * loaded dialog info into storage. onMissed puts the id on the missed history list when info has
 * no dialog under that id, because onInfoLoaded reads that entry with a non-null assertion.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.notContainsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask

internal class DialogFullUpdateLpTask(
        private val environment: ImEnvironment,
        private val dialogId: Int
) : LongPollTask() {

    override fun onChanges(changes: LongPollChanges) {
        changes.addDialogUpdateId(dialogId)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        val dialog = info.dialogs[dialogId]!!
        DialogInfoMergeTask(dialog)
                .execute(environment)
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        missed.historyDialogIds.addIf(dialogId, info.dialogs.notContainsKey(dialogId))
    }
}
