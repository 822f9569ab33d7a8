/*
 * Applies "member became admin" to a dialog. It adds the member to the admin list, flags the
 * member as admin, and then merges the dialog info if the batch has it. onMissed requests the
 * dialog only when the current user is the one promoted.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.models.Member
import com.vk.core.extensions.SparseArrayExtensions
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.models.x.DialogAdminAddLpEvent

internal class DialogAdminAddLpTask(
        private val env: ImEnvironment,
        event: DialogAdminAddLpEvent
) : LongPollTask() {

    private val dialogId = event.dialogId
    /**
     * A null member from the event is replaced with Member.empty(), so the storage calls always
     * receive a value.
     */
    private val member = event.member ?: Member.empty()

    /**
     * Steps 1 and 2 run even when the dialog is absent from info. Only the merge depends on it.
     */
    override fun onSyncStorage(info: LongPollEntityInfo) {
        val storage = env.storageManager
        val chatStorage = storage.dialogsStorage.entryStorageManager

        // 1. Добавляем участника в админы чата
        chatStorage.addAdmin(dialogId, member)

        // 2. Помечаем участника админом
        chatStorage.setMemberAdmin(dialogId, member, true)

        // 3. Смержить инфу о диалоге
        val model = info.dialogs.get(dialogId) ?: return
        DialogInfoMergeTask(model).execute(env)
    }

    override fun onMissed(lpInfo: LongPollEntityInfo, missed: LongPollEntityMissed) {
        // Диалог догружаем, только если в админы добавлен текущий участник.
        missed.conversationDialogIds.addIf(dialogId, SparseArrayExtensions.notContains(lpInfo.dialogs, dialogId) && member == env.member)
    }
}
