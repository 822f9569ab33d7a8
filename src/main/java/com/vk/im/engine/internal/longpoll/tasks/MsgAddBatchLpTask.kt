/*
 * Applies a long-poll event that adds a batch of messages to one dialog. onMissed lists the dialog
 * and message bodies that are neither in the event nor already known. onInfoLoaded then merges the
 * messages into stored history and updates the dialog, from server dialog info when present and
 * otherwise from the messages themselves. It records merge results in three fields that onChanges
 * later reads, so onChanges only reports something after onInfoLoaded has run.
 */
package com.vk.im.engine.internal.longpoll.tasks

import android.util.SparseArray
import android.util.SparseBooleanArray
import com.vk.core.extensions.addIf
import com.vk.core.extensions.containsKey
import com.vk.core.extensions.putValue
import com.vk.core.extensions.toKeyList
import com.vk.core.extensions.toValueList
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.storage.delegates.dialogs.DialogsEntryStorageManager
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.account.BusinessNotifyConfig
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.x.MsgAddBatchLpEvent
import com.vk.im.engine.utils.getMemberId
import com.vk.im.engine.utils.isGroupMember
import com.vk.im.engine.utils.collection.mapToIntCollection

class MsgAddBatchLpTask(
    private val environment: ImEnvironment,
    event: MsgAddBatchLpEvent
) : LongPollTask() {
    private val dialogId: Int = event.dialogId
    /**
     * Absent event parts become empty collections, so later lookups see no entries and flag reads
     * return false.
     */
    private val messages: SparseArray<out Msg> = event.msgs ?: SparseArray<Msg>()
    private val keyboards: SparseArray<BotKeyboard> = event.dialogKeyboardFromMsg ?: SparseArray()
    private val readMsgFlags: SparseBooleanArray = event.silentStatus ?: SparseBooleanArray()
    private val importantFlags: SparseBooleanArray = event.mentionStatus ?: SparseBooleanArray()

    /**
     * Written by onInfoLoaded and read by onChanges; stays empty when the batch holds no message
     * ids.
     */
    private var mergedMsgs: List<Msg> = emptyList()
    /**
     * Holds which vkIds were already stored before the merge; onChanges uses it to tell an update
     * from an add.
     */
    private var existingMsgFlags: SparseBooleanArray = SparseBooleanArray()
    /**
     * Set only by updateBusinessNotify; onChanges turns it into a business-notify change.
     */
    private var businessNotifyNeeded = false

    private fun isMessagesExists(messages: Collection<Msg>): SparseBooleanArray {
        // Returns one existence flag per vkId of the given messages.
        return environment.storageManager.msgsStorage.checkExist(messages.mapToIntCollection { it.vkId })
    }

    private fun collectUnreadMsgIds(messages: List<Msg>): List<Int> {
        val unreadMsgIds = mutableListOf<Int>()
        for (msg in messages) {
            // Only messages that can expire and have not expired yet are collected.
            val hasUnread = msg.isExpirable() && !msg.isExpired
            unreadMsgIds.addIf(msg.vkId, hasUnread)
        }
        return unreadMsgIds
    }

    private fun mergeHistory(messages: List<Msg>, lastHistoryId: Int): List<Msg> {
        // The merge is not marked as the first one, and the highest id of the batch is passed with
        // the list.
        val task = MsgHistoryFromServerMergeTask.Builder()
            .apply {
                // The task's dialog: inside apply a bare dialogId is the builder's own (still 0).
                setDialogId(this@MsgAddBatchLpTask.dialogId)
                setMsgList(messages, lastHistoryId)
                setFirstFlag(false)
            }
            .build()
        return task.execute(environment)
    }

    private fun updateBusinessNotify(environment: ImEnvironment, model: DialogApiModel?) {
        val dialogsEntryStorage = environment.storageManager.dialogsStorage.entryStorageManager
        val systemStorage = environment.storageManager.systemStorage
        val accountStorage = environment.storageManager.accountStorage
        // The dialog of business notifications is the one that carries them (a dialog's type is its
        // peer's); when the server sent no dialog model, the stored dialog tells. An unknown dialog
        // never turns the flag on.
        val notifyInfo = if (model != null) model.businessNotifyInfo else dialogsEntryStorage.getById(dialogId)?.businessNotifyInfo
        // The config stores the current system phase together with the enabled flag.
        val phase = systemStorage.getPhase()
        if (notifyInfo != null) {
            accountStorage.businessNotifyConfig = BusinessNotifyConfig(true, phase)
            businessNotifyNeeded = true
        }
    }

    private fun updateMentionsStorage(environment: ImEnvironment, messages: List<Msg>) {
        val groupsStorage = environment.storageManager.groupsStorage
        var hasOwnMessages = false
        for (msg in messages) {
            // One message sent by the current member is enough, so the scan stops at the first
            // one.
            if (msg.isSentBy(environment.member)) {
                hasOwnMessages = true
                break
            }
        }
        // Only group dialogs are touched; the group id is derived from the dialog id.
        if (hasOwnMessages && dialogId.isGroupMember()) {
            val groupId = dialogId.getMemberId()
            groupsStorage.updateCanSendToMe(groupId, true, true)
        }
    }

    private fun updateDialogKeyboard(
        env: ImEnvironment,
        msgList: List<Msg>,
        dialogKeyboardFromMsg: SparseArray<BotKeyboard>
    ) {
        val dialogsStorage = env.storageManager.dialogsStorage.entryStorageManager
        // All keyboard writes for the batch share one transaction and run in list order, so the
        // last qualifying message's write is applied last.
        env.storageManager.runInTransaction {
            for (msg in msgList) {
                // Messages sent by the current member never change the keyboard.
                if (!msg.isSentBy(env.member)) {
                    val keyboard: BotKeyboard? = dialogKeyboardFromMsg.get(msg.vkId)
                    if (dialogId.isGroupMember()) {
                        if (keyboard != null) {
                            // A keyboard attached to the message wins; without one, the keyboard
                            // is updated from the message's sender.
                            dialogsStorage.setKeyboard(dialogId, keyboard, true)
                        } else {
                            dialogsStorage.updateKeyboardFrom(dialogId, msg.from)
                        }
                    }
                }
            }
        }
    }

    private fun applyEntityInfo(
        info: LongPollEntityInfo,
        messages: List<Msg>,
        keyboards: SparseArray<BotKeyboard>
    ) {
        val dialogInfo: DialogApiModel? = info.dialogs.get(dialogId)
        if (dialogInfo != null) {
            // В info пришло состояние диалога, мержим
            DialogInfoMergeTask(dialogInfo)
                .execute(environment)
        } else {
            // В info нет состояния диалога - сами обновляем инфу по диалогу средствами storage
            updateDialogStorage(environment, messages, keyboards)
        }
        // These two steps run whichever branch was taken above; updateBusinessNotify gets the
        // dialog model, which may be null.
        updateMentionsStorage(environment, messages)
        updateBusinessNotify(environment, dialogInfo)
    }

    private fun storeUnreadMsgIds(manager: DialogsEntryStorageManager, messages: List<Msg>) {
        val msgIds = collectUnreadMsgIds(messages)
        if (msgIds.isNotEmpty()) {
            manager.setUnreadMsgIds(dialogId, msgIds)
        }
    }

    private fun isDialogExistsAndNotExpired(dialogId: Int): Boolean {
        // The check reads both phases in one transaction. A dialog with no stored phase counts as
        // missing, and a stored phase that differs from the current system phase counts as
        // expired.
        return environment.storageManager.runInTransaction {
            val phase = it.systemStorage.getPhase()
            val dialogPhase = it.dialogsStorage.entryStorageManager.getDialogPhase(dialogId)
            dialogPhase != null && dialogPhase == phase
        }
    }

    private fun collectImportantMsgIds(messages: List<Msg>): List<Int> {
        val importantMsgIds = mutableListOf<Int>()
        for (msg in messages) {
            // Ids absent from the mention flags read as false and are skipped.
            importantMsgIds.addIf(msg.vkId, importantFlags.get(msg.vkId))
        }
        return importantMsgIds
    }

    private fun storeImportantMsgIds(manager: DialogsEntryStorageManager, messages: List<Msg>) {
        val importantMsgIds = collectImportantMsgIds(messages)
        if (importantMsgIds.isNotEmpty()) {
            manager.setImportantMsgIds(dialogId, importantMsgIds)
        }
    }

    private fun updateDialogStorage(
        environment: ImEnvironment,
        messages: List<Msg>,
        keyboards: SparseArray<BotKeyboard>
    ) {
        val dialogsEntryStorage = environment.storageManager.dialogsStorage.entryStorageManager
        // Id of the last message that passes isFrom for the current member, or null when none
        // does.
        val lastFromId = messages.lastOrNull { it.isFrom(environment.member) }?.vkId
        val lastSentIdx = messages.indexOfLast { it.isSentBy(environment.member) }
        // Only incoming messages newer than the member's last own message count as unread.
        // Example: ids 10 in, 11 own, 12 in, 13 in gives lastSentId 11 and unreadCount 2. With no
        // own message, every message counts, so for these four it would be 4.
        val unreadCount = if (lastSentIdx != -1) {
            val lastSentId = messages[lastSentIdx].vkId
            messages.count { it.vkId > lastSentId && it.isIncoming }
        } else {
            messages.size
        }
        // last() throws on an empty list, so this path needs at least one message.
        val lastMsgId = messages.last().vkId
        dialogsEntryStorage.updateMsgCounters(dialogId, lastFromId, unreadCount, lastMsgId)
        storeImportantMsgIds(dialogsEntryStorage, messages)
        storeUnreadMsgIds(dialogsEntryStorage, messages)
        updateDialogKeyboard(environment, messages, keyboards)
    }

    override fun onChanges(changes: LongPollChanges) {
        for (msg in mergedMsgs) {
            val srcId = msg.from.id
            // Every sender in the batch is marked, so a member who writes no longer shows as typing
            // (the removed members end their composing).
            changes.markMemberRemoved(dialogId, srcId)
            // Flags come from before the merge, so a message that was already stored is reported
            // as updated rather than added.
            if (existingMsgFlags.get(msg.vkId)) {
                changes.addMsgUpdate(dialogId, msg.localId)
            } else {
                changes.addMsgAdd(dialogId, msg.localId)
                // For newly added messages only, a set flag from the event's silent status also
                // adds the local id through addMsgAddId.
                if (readMsgFlags.get(msg.vkId)) {
                    changes.addMsgAddId(msg.localId)
                }
            }
            if (msg is MsgFromUser && msg.hasGiftStickers) {
                changes.setGiftStickersReceived(true)
            }
        }

        // The dialog takes the weight of its newest merged message (they are in ascending id
        // order); a batch that merged nothing gives none.
        mergedMsgs.lastOrNull()?.let { changes.addDialogWeight(dialogId, Weight(it)) }
        // The dialog update id is added even when nothing was merged.
        changes.addDialogUpdateId(dialogId)

        if (businessNotifyNeeded) {
            changes.setBusinessNotifyChanged()
        }
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        // Мержим сообщения в историю диалогов и затем обновляем состояние диалогов
        // по информации, полученной от сервера
        val msgIds = SparseArray<Msg>()
        // SparseArray keys come in ascending order, so the rebuilt array keeps the messages sorted
        // by id.
        for (i in 0 until messages.size()) {
            val msgId = messages.keyAt(i)
            // Если тела сообщения нет в событии, берем его из загруженной информации
            val currentMsg = messages.get(msgId) ?: info.messages.get(msgId)!!
            msgIds.putValue(msgId, currentMsg)
        }

        val msgList = msgIds.toValueList()
        // Holds the highest message id, or null for an empty batch; in that case nothing is merged
        // or applied.
        val lastHistoryId = msgIds.toKeyList().lastOrNull()
        if (lastHistoryId != null) {
            // This must run before mergeHistory, because after the merge every message of the
            // batch would be found in storage.
            existingMsgFlags = isMessagesExists(msgList)
            mergedMsgs = mergeHistory(msgList, lastHistoryId)
            applyEntityInfo(info, mergedMsgs, keyboards)
        }
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        // Dialog history is requested only when the server info lacks this dialog and no stored
        // dialog of the current phase exists.
        val dialogInfoLoaded = info.dialogs.indexOfKey(dialogId) >= 0
        val dialogExists = isDialogExistsAndNotExpired(dialogId)
        if (!dialogInfoLoaded && !dialogExists) {
            missed.historyDialogIds.add(dialogId)
        }
        for (i in 0 until messages.size()) {
            val msgId = messages.keyAt(i)
            // A null value means the event carried only the id; that id is requested unless the
            // info already holds its body.
            val msgAttached = messages.valueAt(i) != null
            val msgLoaded = info.messages.containsKey(msgId)
            if (!msgAttached && !msgLoaded) {
                missed.messageIds.add(msgId)
            }
        }
    }
}
