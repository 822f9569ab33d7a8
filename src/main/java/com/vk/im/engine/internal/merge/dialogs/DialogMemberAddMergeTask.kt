/*
 * Adds one member to a stored chat inside a single transaction. The member count is bumped only
 * when withSelf is set. The member is then appended with the current time and the members version
 * is set to -1. The short active-member list is also extended. If the dialog or its chat settings
 * are missing, nothing is written, yet the task still returns true.
 */
package com.vk.im.engine.internal.merge.dialogs

import com.vk.core.network.TimeProvider
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.DialogMember

/**
 * Задача на мердж, необходимый для добавления участника диалога.
 */
class DialogMemberAddMergeTask(private val dialogId: Int, private val member: Member, private val withSelf: Boolean) : MergeTask<Boolean>() {

    override fun doExecute(env: ImEnvironment): Boolean {
        env.storageManager.runInTransaction { dep ->
            val dialogsStorage = dep.dialogsStorage.entryStorageManager
            val dialog = dialogsStorage.getById(dialogId)
            // Returning from the transaction block skips all writes. doExecute still reports true.
            val chat = dialog?.chatSettings ?: return@runInTransaction
            val dialogMember = DialogMember(member, Member.empty(), TimeProvider.currentTime(), false,  false, false)

            // увеличиваем счетчик участников
            if (withSelf) {
                dialogsStorage.changeMembersCount(dialogId, 1)
            }

            // добавляем участника в список
            dialogsStorage.addMember(dialogId, dialogMember)

            dialogsStorage.setMembersVersion(dialogId, -1)

            // дополняем список активных участников, пока их меньше 4
            if (chat.membersActive.size < 4) {
                val membersMutable = chat.membersActive.toMutableList()
                membersMutable.add(member)
                dialogsStorage.setActiveMembers(dialogId, membersMutable)
            }
        }
        return true
    }
}
