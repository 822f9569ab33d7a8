/*
 * Updates a chat's member list from long-poll data. onMissed requests the members if the batch
 * lacks them. onSyncStorage writes the members, their version and any attached profiles. onChanges
 * marks the dialog as updated.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.SparseArrayExtensions
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.etc.ProfilesMergeTask

internal class ChatInfoUpdateLpTask(private val env: ImEnvironment, private val chatId: Int) : LongPollTask() {

    override fun onChanges(changes: LongPollChanges) {
        changes.addDialogUpdateId(chatId)
    }

    override fun onSyncStorage(info: LongPollEntityInfo) {
        // Does nothing if the members were not loaded, for example because the load failed before
        // step 4.
        val chatInfo = info.chatsInfo.get(chatId) ?: return
        env.storageManager.runInTransaction { s ->
            val version = s.systemStorage.getPhase()
            // Обновляем инфу о группе
            val chatStorage = s.dialogsStorage.entryStorageManager
            chatStorage.setMembers(chatId, chatInfo.list)
            // The members version is the current phase, read without incrementing it.
            chatStorage.setMembersVersion(chatId, version)
            // The profile merge runs inside the same transaction as the member write and is timed
            // with env.currentTime.
            chatInfo.info?.let { ProfilesMergeTask(it, env.currentTime).execute(env) }
        }
    }

    override fun onMissed(lpInfo: LongPollEntityInfo, missed: LongPollEntityMissed) {
        // Requests the members only when lpInfo does not already hold them for this chat.
        missed.chatsInfoIds.addIf(chatId, SparseArrayExtensions.notContains(lpInfo.chatsInfo, chatId))
    }
}
