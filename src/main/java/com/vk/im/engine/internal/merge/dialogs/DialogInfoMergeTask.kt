/*
 * Merges dialog data from the server into the dialogs already in storage and writes the result
 * back. doExecute collects the incoming ids and reads the stored rows for them inside one storage
 * transaction. createStorageModels then handles each dialog in one of two ways. With no stored
 * row, it builds a model with default visibility flags. With a stored row, it merges in local-only
 * state such as drafts, local read marks, push settings and hidden banners. All resulting models
 * are saved with a single put and returned in the input order.
 */
package com.vk.im.engine.internal.merge.dialogs

import android.util.SparseArray
import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.match.CommonSyncLogic
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.DraftMsg
import com.vk.im.engine.utils.collection.IntArrayList

/**
 * Запрос на синхронизацию данных о диалогах с учетом текущего состояния хранилища.
 * Полученные данные:
 * 1. Мержатся с имеющимися в хранилище диалогами
 * 2. Сохраняются в хранилище
 */
class DialogInfoMergeTask(private val models: List<DialogApiModel>) : MergeTask<List<DialogStorageModel>>() {

    /**
     * Only the array's values are used; the keys are ignored, because each model's own id is what
     * gets looked up in storage.
     */
    constructor(array: SparseArray<DialogApiModel>) : this(array.values())
    constructor(model: DialogApiModel) : this(listOf(model))

    private fun createDialogStorageModelWithDefaultsParams(
        env: ImEnvironment,
        from: DialogApiModel,
        currentUserId: Int
    ): DialogStorageModel {
        // A new dialog gets its pinned message re-keyed with a freshly generated system-storage
        // id. The pinned message is visible only when the server sent one, and the keyboard starts
        // visible.
        val pinnedMsg = from.pinnedMsg?.copyWithIdOffset { env.storageManager.systemStorage.generateId() }
        return DialogStorageModel(from).copy(
            pinnedMsg = pinnedMsg,
            isPinnedMsgVisible = from.pinnedMsg != null,
            isKeyboardVisible = true,
            isBusinessNotifyInfoVisible = from.businessNotifyInfo != null)
    }

    private fun createDialogStorageModelWithMatchLocal(
        env: ImEnvironment,
        from: DialogApiModel,
        history: DialogStorageModel,
        currentUserId: Int
    ): DialogStorageModel {
        // A new local id is generated on every merge, even when the server pin is the same message
        // as the stored one. When the cnvMsgIds match, CommonSyncLogic.mergeMsg is called with the
        // fresh and stored copies.
        val rdPinnedMsg = from.pinnedMsg?.copyWithIdOffset { env.storageManager.systemStorage.generateId() }
        val historyPinnedMsg = history.pinnedMsg
        if (rdPinnedMsg != null && historyPinnedMsg != null) {
            if (rdPinnedMsg.cnvMsgId == historyPinnedMsg.cnvMsgId) {
                CommonSyncLogic.mergeMsg(rdPinnedMsg, historyPinnedMsg)
            }
        }

        // Example: the stored pin is 10 and hidden. If the server pin is 10, it stays hidden. If
        // the server pin is 11, it is shown. If there is no server pin, it is hidden.
        val isVisiblePinnedMsg = if (rdPinnedMsg == null) false
        else if (historyPinnedMsg != null && rdPinnedMsg.cnvMsgId == historyPinnedMsg.cnvMsgId) {
            history.isPinnedMsgVisible
        } else {
            // Закрепленное сообщение сменилось, показываем его
            true
        }

        // The null branch is checked first, so a missing server keyboard is always hidden.
        // Otherwise the keyboards are compared by equality with the stored one.
        val isKeyboardVisible = when (from.keyboard) {
            null -> false
            history.keyboard -> history.isKeyboardVisible // клавиатура не изменилась
            else -> true // клавиатура изменилась, показываем пришедшую
        }

        val fromBusinessNotifyInfo = from.businessNotifyInfo
        val historyBusinessNotifyInfo = history.businessNotifyInfo
        val isBusinessNotifyInfoVisible = when {
            fromBusinessNotifyInfo == null -> {
                false
            }
            // Example: the stored banner is hidden at lastMsgVkId 500. A server value of 500 keeps
            // it hidden, while 501 shows it again. A banner never hidden by the user is always
            // shown.
            historyBusinessNotifyInfo != null && !history.isBusinessNotifyInfoVisible && fromBusinessNotifyInfo.lastMsgVkId <= historyBusinessNotifyInfo.lastMsgVkId -> {
                // скрыто в хранилище, а новее ничего не пришло
                false
            }
            else -> {
                true
            }
        }

        // Данные с сервера берем, только если они не отстают от локального readTill
        val useApi = from.readTillInMsgVkId >= history.readTillInMsgVkId
        // Example: server readTill is 100 and local is 120, so 120 and the stored unread count are
        // kept. On a tie, the server values win.
        val forcedReadFrom = if (useApi) from.readTillInMsgVkId else history.readTillInMsgVkId
        val unreadCount: Int = if (useApi) from.countUnread else history.countUnread

        // A non-empty stored draft survives the merge. Otherwise a new empty draft stamped with
        // env.currentTime replaces it.
        val draftMsg: DraftMsg = if (history.draftMsg?.isNotEmpty == true) {
            history.draftMsg!!
        } else {
            // иначе сохраняем пустой черновик
            DraftMsg(env.currentTime)
        }

        // The model starts from the server data. The fields listed here override it, and the
        // local-only fields are copied unchanged from the stored row.
        return DialogStorageModel(from).copy(
            readTillInMsgVkId = forcedReadFrom,
            countUnread = unreadCount,
            readTillInMsgVkIdLocal = history.readTillInMsgVkIdLocal,
            countUnreadLocal = history.countUnreadLocal,
            draftMsg = draftMsg,
            pinnedMsg = rdPinnedMsg,
            isPinnedMsgVisible = isVisiblePinnedMsg,
            isKeyboardVisible = isKeyboardVisible,
            pushSettingsLocal = history.pushSettingsLocal,
            msgRequestStatusPending = history.msgRequestStatusPending,
            isBusinessNotifyInfoVisible = isBusinessNotifyInfoVisible
        )
    }

    private fun createStorageModels(
        env: ImEnvironment,
        from: List<DialogApiModel>,
        history: SparseArray<DialogStorageModel>,
        currentUserId: Int
    ): List<DialogStorageModel> {
        val dialogs = from.map { next ->
            val histDialog = history[next.id]
            if (histDialog == null) {
                createDialogStorageModelWithDefaultsParams(env, next, currentUserId)
            } else {
                createDialogStorageModelWithMatchLocal(env, next, histDialog, currentUserId)
            }
        }
        // The whole batch is written in one call, inside the transaction opened by doExecute.
        env.storageManager.dialogsStorage.entryStorageManager.put(dialogs)
        return dialogs
    }

    override fun doExecute(env: ImEnvironment): List<DialogStorageModel> {
        // Empty input returns right away without opening a transaction.
        if (models.isEmpty()) {
            return emptyList()
        }
        val ids = IntArrayList(models.size).apply { models.forEach { add(it.id) } }
        return env.storageManager.runInTransaction { dep ->
            val history = dep.dialogsStorage.entryStorageManager.getByIds(ids)
            val currentUserId = env.config.userId
            createStorageModels(env, models, history, currentUserId)
        }
    }

}
