/*
 * Applies the current user returning to a dialog. The dialog id is flagged as updated, the
 * environment's member is added to the dialog's members, and then the loaded dialog info is
 * merged. onMissed requests history when info has no dialog under this id, because onInfoLoaded
 * asserts the dialog is present.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.notContainsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.dialogs.DialogMemberAddMergeTask

internal class DialogReturnLpTask(
        private val environment: ImEnvironment,
        private val dialogId: Int
) : LongPollTask() {

    override fun onChanges(changes: LongPollChanges) {
        changes.addDialogUpdateId(dialogId)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        val member = environment.member
        // The member is added before the info merge, the same order DialogLeaveLpTask uses for
        // removal.
        DialogMemberAddMergeTask(dialogId, member, withSelf = true)
                .execute(environment)

        val dialog = info.dialogs[dialogId]!!
        DialogInfoMergeTask(dialog)
                .execute(environment)
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        missed.historyDialogIds.addIf(dialogId, info.dialogs.notContainsKey(dialogId))
    }
}
