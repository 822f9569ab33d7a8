/*
 * Removes one member from a stored chat inside a single transaction. The member count is
 * decremented only when withSelf is set. The member is dropped from the full list, and from the
 * active list if present. A missing dialog or missing chat settings means no writes, while true is
 * still returned.
 */
package com.vk.im.engine.internal.merge.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.models.Member

/**
 * Задача на мердж, необходимый для удаления участника из диалога.
 */
class DialogMemberRemoveMergeTask(private val dialogId: Int, private val member: Member, private val withSelf: Boolean) : MergeTask<Boolean>() {

    override fun doExecute(env: ImEnvironment): Boolean {
        env.storageManager.runInTransaction { dep ->
            val dialogsStorage = dep.dialogsStorage.entryStorageManager
            val dialog = dialogsStorage.getById(dialogId)
            // Returning from the transaction block skips all writes. doExecute still reports true.
            val chat = dialog?.chatSettings ?: return@runInTransaction

            // уменьшаем счетчик участников
            if (withSelf) {
                dialogsStorage.changeMembersCount(dialogId, -1)
            }

            // удаляем участника
            dialogsStorage.removeMember(dialogId, member)

            // если участник есть в списке, удаляем
            if (chat.membersActive.contains(member)) {
                val membersMutable = chat.membersActive.toMutableList()
                membersMutable.remove(member)
                dialogsStorage.setActiveMembers(dialogId, membersMutable)
            }
        }
        return true
    }
}
