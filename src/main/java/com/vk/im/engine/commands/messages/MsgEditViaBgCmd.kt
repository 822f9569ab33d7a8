/*
 * Edits a stored outgoing message locally and queues its delivery to the server as a background
 * job. runEdit first prepares the new attaches and cancels send jobs already queued for the same
 * local id. In one storage transaction it then loads the message, rewrites it with applyEdit and
 * merges it back into history. Only after the transaction returns does it post an OnMsgUpdateEvent
 * and submit a MsgSendJob. equals, hashCode and toString cover every constructor field.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.exceptions.MsgNotFoundException
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.AttachSendUtil
import com.vk.im.engine.internal.jobs.msg.MsgSendJob
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromLocalMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.merge.messages.WeightStrategy
import com.vk.im.engine.models.WithId
import com.vk.im.engine.models.WithLocalId
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.utils.ImAttachUtils
import com.vk.im.engine.utils.MsgTimeoutUtils
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.engine.utils.extensions.cancelMsgSendByMsgLocalId

/**
 * Команда редактирования сообщения с отправкой изменений в фоне
 *
 * 1) подготавливает вложения и сохраняет их для сообщения,
 * 2) обновляет сообщение в хранилище и переводит его в состояние [MsgSyncState.EDITING],
 * 3) отправляет событие [OnMsgUpdateEvent],
 * 4) создает job [MsgSendJob], который в фоне выполнит редактирование сообщения
 */
class MsgEditViaBgCmd(
    private val dialogId: Int,
    private val editLocalId: Int,
    private val text: String,
    private val ref: String?,
    private val refSource: String?,
    private val attachList: List<Attach>,
    private val fwdMsgVkIds: IntSet,
    private val replyMsgVkId: Int?
) : BaseImEngineCmd<Unit>() {

    companion object {}

    /**
     * Returns Unit; any failure from runEdit, such as MsgNotFoundException, propagates to the
     * caller.
     */
    override fun onExecute(env: ImEnvironment) {
        runEdit(env)
    }

    fun runEdit(env: ImEnvironment) {
        val storageManager = env.storageManager
        // Forwarded or reply ids only decide whether applyEdit and the job keep the nested list;
        // the ids themselves are not written into the message here. With an empty set and a null
        // reply, needApplyFwd is false and the nested list is cleared.
        val needApplyFwd = fwdMsgVkIds.isNotEmpty() || replyMsgVkId != null
        var needSnippets = false
        // Placeholder until the transaction assigns the stored message; if the transaction throws,
        // the event and the job below are never reached.
        var localMsg: MsgFromUser = MsgFromUser()

        val preparedAttaches = prepareAttaches(env, attachList)
        val jobManager = env.jobManager

        // Send jobs already queued for this local id are cancelled before the message is rewritten
        // and a new job for it is submitted.
        jobManager.cancelMsgSendByMsgLocalId("edited", editLocalId)
        storageManager.runInTransaction {
            localMsg = findEditedMsg(env)
            // Computed from the requested attach list, not the prepared one; any AttachLink in it
            // makes the job ask for a snippet.
            needSnippets = hasLinkAttach(attachList)
            localMsg = applyEdit(localMsg, preparedAttaches, needApplyFwd)
            // A message without a server id goes through the local merge with FORCE_LATEST weight;
            // one that already has a server id goes through the server merge task.
            if (localMsg.hasNoVkId()) {
                MsgHistoryFromLocalMergeTask(localMsg, WeightStrategy.FORCE_LATEST).execute(env)
            } else {
                MsgHistoryFromServerMergeTask(localMsg).execute(env)
            }
        }

        // The event carries the local id of the message as it stands after the edit and merge.
        env.postEvent(this, OnMsgUpdateEvent("MsgEditViaBgCmd", dialogId, localMsg.localId))

        // The dialog's own row is not changed by an edit.
        val needSyncDialog = false
        // Отправка сообщения с отредактированным текстом
        val job = MsgSendJob(
            dialogId = dialogId,
            msgLocalId = editLocalId,
            needAttachFwd = needApplyFwd,
            needSnippet = needSnippets,
            ref = "unknown",
            isSyncJob = false,
            timeout = MsgTimeoutUtils.computeTimeout(env, localMsg),
            needSyncDialog = needSyncDialog
        )
        // The timeout was computed from the message after the edit was applied; sending is left to
        // the job manager, so this command returns once the job is queued.
        env.jobManager.submit(job)
    }

    /**
     * Prepares each attach for sending and gives it a local id and a sync state, keeping the input
     * order. An attach whose preparation throws any Exception is left out without notice, so the
     * result may be shorter than the input; an empty input gives an empty list.
     */
    private fun prepareAttaches(env: ImEnvironment, attaches: List<Attach>): List<Attach> {
        val preparedAttaches = ArrayList<Attach>()
        for (attach in attaches) {
            val preparedAttach = try {
                val preparedAttach = AttachSendUtil.prepareAttach(env, attach)
                var localId: Int
                // A positive existing local id is reused, e.g. 5 stays 5; zero, a negative value
                // or an attach without WithLocalId gets a fresh id from env.nextLocalId().
                if (attach is WithLocalId && attach.localId > 0) {
                    localId = attach.localId
                } else {
                    localId = env.nextLocalId()
                }
                preparedAttach.localId = localId
                // Attaches that implement WithId and have no server id yet are marked
                // UPLOAD_REQUIRED; all others are marked DONE.
                val needUpload = attach is WithId && !attach.isValid()
                val syncState = if (needUpload) AttachSyncState.UPLOAD_REQUIRED else AttachSyncState.DONE
                preparedAttach.syncState = syncState
                preparedAttach
            } catch (ignore: Exception) {
                null
            }
            if (preparedAttach != null) {
                preparedAttaches += preparedAttach
            }
        }
        return preparedAttaches
    }

    private fun hasLinkAttach(attaches: List<Attach>): Boolean {
        // True when at least one element is an AttachLink; an empty list gives false.
        return !attaches.filterIsInstance<AttachLink>().isEmpty()
    }

    private fun findEditedMsg(env: ImEnvironment): MsgFromUser {
        val storage = env.storageManager.msgsStorage
        // Looks the message up by editLocalId inside the caller's transaction; a null result
        // becomes MsgNotFoundException, while a stored message of another Msg type would fail the
        // cast.
        val msg = storage.getByLocalId(editLocalId) as MsgFromUser?
        return msg ?: throw MsgNotFoundException("Can't find msg for edit")
    }

    /**
     * Mutates and returns the same instance it receives, so the caller's reference already holds
     * the edited state.
     */
    private fun applyEdit(sourceMsg: MsgFromUser, preparedAttaches: List<Attach>, needFwd: Boolean): MsgFromUser {
        val msg = sourceMsg
        // ставим статус "Сообщение редактируется"
        msg.syncState = MsgSyncState.EDITING

        // The body is stored trimmed, e.g. "  hi " becomes "hi".
        msg.body = text.trim()
        // Prepared attaches are combined with those already on the message by
        // ImAttachUtils.mergeAttaches.
        msg.attachList = ImAttachUtils.mergeAttaches(preparedAttaches, msg.attachList)
        // Only a message with a positive server id is flagged as edited; for vkId 0 the flag is
        // false.
        msg.isEdited = msg.vkId > 0
        // When needFwd is false the nested list is replaced with an empty one; otherwise the
        // existing list is kept unchanged.
        val fwdMsgs = if (needFwd) msg.nestedList else mutableListOf()
        msg.nestedList = fwdMsgs
        return msg
    }

    /**
     * Two commands are equal when every constructor field matches; attachList and fwdMsgVkIds are
     * compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MsgEditViaBgCmd

        if (dialogId != other.dialogId) return false
        if (editLocalId != other.editLocalId) return false
        if (text != other.text) return false
        if (ref != other.ref) return false
        if (refSource != other.refSource) return false
        if (attachList != other.attachList) return false
        if (fwdMsgVkIds != other.fwdMsgVkIds) return false
        if (replyMsgVkId != other.replyMsgVkId) return false

        return true
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier; a null ref, refSource or
     * replyMsgVkId contributes 0, so equal commands hash equally.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + editLocalId
        result = 31 * result + text.hashCode()
        result = 31 * result + (ref?.hashCode() ?: 0)
        result = 31 * result + (refSource?.hashCode() ?: 0)
        result = 31 * result + attachList.hashCode()
        result = 31 * result + fwdMsgVkIds.hashCode()
        result = 31 * result + (replyMsgVkId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MsgEditViaBgCmd(" +
                "dialogId=$dialogId, " +
                "editLocalId=$editLocalId, " +
                "text=$text, " +
                "ref=$ref, " +
                "refSource=$refSource, " +
                "attachList=$attachList, " +
                "fwdMsgVkIds=$fwdMsgVkIds, " +
                "replyMsgVkId=$replyMsgVkId" +
                ")"
    }
}
