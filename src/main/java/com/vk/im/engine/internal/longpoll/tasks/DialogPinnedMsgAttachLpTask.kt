/*
 * Handles a message being pinned in a dialog. When the pinned message is stored locally as a user
 * message of the same dialog, the pin is applied straight from storage. Otherwise the whole loaded
 * dialog is merged. onMissed follows the same choice: it asks for dialog history only in the
 * fallback case, and only when info lacks the dialog.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.containsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.dialogs.DialogMergeUtils
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.x.DialogPinnedMsgAttachLpEvent

internal class DialogPinnedMsgAttachLpTask(
        private val environment: ImEnvironment,
        event: DialogPinnedMsgAttachLpEvent
) : LongPollTask() {

    private val dialogId = event.dialogId
    private val msgId = event.msgId

    private fun isPinned(environment: ImEnvironment, dialogId: Int, msgId: Int): Boolean {
        return (getPinnedMsg(environment, dialogId, msgId) != null)
    }

    /**
     * Returns the stored message with this VK id only when it belongs to this dialog. A message
     * missing from storage, or stored under another dialog, gives null.
     */
    private fun getPinnedMsg(environment: ImEnvironment, dialogId: Int, msgId: Int): Msg? {
        return environment.storageManager.msgsStorage.getByVkId(msgId)?.takeIf { it.dialogId == dialogId }
    }

    override fun onChanges(changes: LongPollChanges) {
        changes.addDialogUpdateId(dialogId)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        val pinnedMag = getPinnedMsg(environment, dialogId, msgId)
        if(pinnedMag is MsgFromUser) {
            // If the dialog already records this message's id as pinned, only the message is set.
            // Otherwise it is set together with the flag passed as true.
            if(DialogMergeUtils.hasPinnedMsgId(environment, dialogId, pinnedMag)) {
                DialogMergeUtils.setPinnedMsg(environment, dialogId, pinnedMag)
            } else {
                DialogMergeUtils.setPinnedMsgWithFlag(environment, dialogId, pinnedMag, true)
            }
        } else {
            // A missing message or a non-user message falls back to merging the dialog info, which
            // asserts that the dialog was loaded.
            DialogInfoMergeTask(info.dialogs[dialogId]!!).execute(environment)
        }
    }

    override fun onMissed(
            info: LongPollEntityInfo,
            missed: LongPollEntityMissed
    ) {
        // When a user message is stored locally, onInfoLoaded uses storage and needs no dialog
        // history.
        if (getPinnedMsg(environment, dialogId, msgId) is MsgFromUser) {
            return
        }
        // This is reached only when the stored message is not a user message, so the dialog is
        // requested when info lacks it.
        missed.historyDialogIds.addIf(dialogId, !info.dialogs.containsKey(dialogId))
    }
}
