/*
 * Stores new counts of unread dialogs and business-notify dialogs taken from long poll. Both
 * counts are written in onInfoLoaded, and the loaded info is ignored. The class overrides neither
 * onChanges nor onMissed, so it requests no data and reports no changes itself.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel
import com.vk.im.engine.models.dialogs.DialogsFilter

/**
 * Данная задача вызывается когда изменилось количество не прочитанных диалогов и диалогов
 * с оповещениями о бизнес диалогах
 */
internal class UnreadDialogsCountChangeLpTask(
        private val environment: ImEnvironment,
        private val unreadCount: Int,
        private val businessNotifyCount: Int
) : LongPollTask(
) {
    override fun onInfoLoaded(info: LongPollEntityInfo) {
        environment.storageManager.runInTransaction { storageManager ->
            val historyStorage = storageManager.dialogsStorage.historyStorageManager
            // Both counts are stamped with the same phase, read from system storage inside the
            // same transaction.
            val nextPhase = storageManager.systemStorage.getPhase()
            historyStorage.putCount(DialogsCountStorageModel(DialogsFilter.UNREAD, unreadCount, nextPhase))
            historyStorage.putCount(DialogsCountStorageModel(DialogsFilter.BUSINESS_NOTIFY, businessNotifyCount, nextPhase))
        }
    }
}
