/*
 * Applies "member lost admin" to a dialog. It removes the member from the admin list, clears the
 * member's admin flag, and then merges the dialog info if the batch has it. onMissed requests the
 * dialog only when the current user was demoted.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.models.Member
import com.vk.core.extensions.SparseArrayExtensions
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.models.x.DialogAdminRemoveLpEvent

internal class DialogAdminRemoveLpTask(
        private val env: ImEnvironment,
        event: DialogAdminRemoveLpEvent
) : LongPollTask() {

    private val dialogId = event.dialogId
    /**
     * A null member from the event is replaced with Member.empty(), so the storage calls always
     * receive a value.
     */
    private val member = event.member ?: Member.empty()

    /**
     * The admin removal and flag change happen even when the dialog is missing from info. Only the
     * merge is skipped then.
     */
    override fun onSyncStorage(info: LongPollEntityInfo) {
        val storage = env.storageManager
        val chatStorage = storage.dialogsStorage.entryStorageManager

        // 1. Удаляем участника из админов чата
        chatStorage.removeAdmin(dialogId, member)

        // 2. Снимаем с участника отметку админа
        chatStorage.setMemberAdmin(dialogId, member, false)

        // 3. Смержить данные
        val dialog = info.dialogs.get(dialogId) ?: return
        DialogInfoMergeTask(dialog).execute(env)
    }

    override fun onMissed(lpInfo: LongPollEntityInfo, missed: LongPollEntityMissed) {
        // The dialog is loaded only if lpInfo lacks it and the demoted member equals env.member.
        missed.conversationDialogIds.addIf(dialogId, SparseArrayExtensions.notContains(lpInfo.dialogs, dialogId) && member == env.member)
    }
}
