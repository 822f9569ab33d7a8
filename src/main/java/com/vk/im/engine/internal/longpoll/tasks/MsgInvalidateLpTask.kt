/*
 * Updates an already stored message from long-poll data and reports which dialog and message
 * changed. onPrepare can attach a locally found reply target to replyMsg. onMissed asks the server
 * for the message only when neither replyMsg nor the loaded info supplies it. onInfoLoaded merges
 * the message and the dialog's pinned message in one transaction. dialogId, mergedLocalId,
 * needUpdate and needDelete are written by onInfoLoaded and read by onChanges, so they carry
 * meaning only after onInfoLoaded has run; before that they stay 0 and false and nothing is
 * reported.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.core.extensions.containsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogMergeUtils
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent

/**
 * Задача на обновление сообщения в БД по данным лонгпула
 */
internal class MsgInvalidateLpTask(
        private val environment: ImEnvironment,
        private val msgId: Int,
        // Если данное сообщение является ответом на другое сообщение находящееся в базе по другому локальному id
        private var replyMsg: Msg? = null,
        private val replyLocalId: Int? = null
) : LongPollTask() {
    private var dialogId: Int = 0
    private var needDelete: Boolean = false
    /**
     * Local id returned by mergeMsg, or 0 when no message with this vkId was stored locally and so
     * nothing was merged.
     */
    private var mergedLocalId: Int = 0
    private var needUpdate: Boolean = false

    override fun onPrepare() {
        val replyLocalId = replyLocalId
        // Both values must be set; otherwise replyMsg stays as passed, possibly null, and no
        // lookup happens.
        if (replyLocalId != null && replyMsg != null) {
            val replyMsg = replyMsg
            // dialogId is still 0 here, so the lookup uses replyMsg's dialog, and findMsg accepts
            // the local message only if it belongs to that dialog.
            val foundReplyMsg = findMsg(replyMsg?.dialogId ?: dialogId, replyLocalId)
            if (foundReplyMsg != null && replyMsg is WithUserContent) {
                (replyMsg.nestedList as? MutableList<NestedMsg>)?.add(NestedMsg(foundReplyMsg, NestedMsg.Type.REPLY))
            } else {
                // Clearing replyMsg makes onMissed request msgId from the server and makes
                // onInfoLoaded use the fetched copy instead.
                this.replyMsg = null
            }
        }
    }

    override fun onChanges(changes: LongPollChanges) {
        if (needDelete) {
            changes.addDialogUpdateId(dialogId)
        }
        if (needUpdate) {
            changes.addMsgUpdate(dialogId, mergedLocalId)
        }
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        // When replyMsg is null the message must be present in info; onMissed requests it in
        // exactly that case.
        val msg: Msg = replyMsg ?: info.messages[msgId]!!
        dialogId = msg.dialogId
        // For an expired message its vkId is written to the dialog's unread ids, outside the
        // transaction below.
        if (msg.isExpired) {
            environment.storageManager.dialogsStorage.entryStorageManager.setUnreadMsgIds(dialogId, listOf(msg.vkId))
        }
        environment.storageManager.runInTransaction {
            mergedLocalId = mergeMsg(environment, msg) ?: 0
            // Only a positive local id counts, so a message that is not stored locally produces no
            // message update.
            needUpdate = mergedLocalId > 0
            needDelete = checkDialogMerge(environment, msg) != null
        }
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        val needFetch = replyMsg == null && !info.messages.containsKey(msgId)
        // addIf adds msgId only when needFetch is true.
        missed.messageIds.addIf(msgId, needFetch)
    }

    /**
     * Пробует заинсертить сообщение
     *
     * @param msg сообщение
     * @return localId сообщения или null, если сообщения нет в БД
     */
    private fun mergeMsg(environment: ImEnvironment, msg: Msg): Int? {
        val msgsStorage = environment.storageManager.msgsStorage
        // Only a message already stored under this vkId is merged; an unknown message returns null
        // and is not inserted.
        if (msgsStorage.getByVkId(msg.vkId) != null) {
            val localId = MsgHistoryFromServerMergeTask.Builder()
                    .setDialogId(msg.dialogId)
                    .setSingleMsg(msg)
                    .build()
                    .execute(environment)
                    .first()
                    .localId
            return localId
        }
        return null
    }

    private fun checkDialogMerge(environment: ImEnvironment, msg: Msg): Int? {
        // Only user messages are checked against the pinned message. When the dialog's pinned id
        // matches, the pinned message is replaced and the dialog id is returned, which makes
        // onChanges mark the dialog for update.
        if (msg !is MsgFromUser) {
            return null
        }
        val dialogId = msg.dialogId
        if (DialogMergeUtils.hasPinnedMsgId(environment, dialogId, msg)) {
            DialogMergeUtils.setPinnedMsg(environment, dialogId, msg)
            return dialogId
        }
        return null
    }

    private fun findMsg(dialogId: Int, localId: Int?): Msg? {
        val msgsStorage = environment.storageManager.msgsStorage
        // A null local id gives null, and a message from another dialog is rejected by takeIf.
        return when (localId) {
            null -> null
            else -> msgsStorage.getByLocalId(localId)?.takeIf { it.dialogId == dialogId }
        }
    }
}
