/*
 * Marks a dialog read up to a server message id, first in local storage and then on the server
 * through a background job. It does nothing when DNRModule.isDnrEnabledFor(dialogId) is true.
 * Pending MsgMarkAsReadJob entries for the same dialog are cancelled first, so only the newest
 * read position is sent. The local change runs in a transaction. The read event is posted only
 * when storage was changed, while the job is submitted in either case.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgReadEvent
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.jobs.msg.MsgMarkAsReadJob
import kotlin.math.max
import ru.vtosters.lite.dnr.DNRModule

data class MsgMarkAsReadViaBgCmd(
    val dialogId: Int,
    val readTillMsgVkId: Int,
    val changerTag: Any? = null
) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment): Unit {
        markAsRead(env)
    }

    fun markAsRead(env: ImEnvironment) {
        if(DNRModule.isDnrEnabledFor(dialogId)) return
        rejectPendingReadTasks(env)
        val optimisticReadResult = env.storageManager.runInTransaction {
            computeReadResult(env)
        }
        val markReadTask = MsgMarkAsReadJob(dialogId, readTillMsgVkId)
        env.jobManager.submit(markReadTask)

        if (optimisticReadResult != null) {
            env.postEvent(this, OnMsgReadEvent(changerTag, dialogId, readTillMsgVkId, true))
        }
    }

    /**
     * Runs these commands on the local mark-as-read queue returned by QueueNames.
     */
    override fun getQueueName(): String {
        return QueueNames.msgMarkAsReadLocalQueue()
    }

    private fun rejectPendingReadTasks(env: ImEnvironment) {
        env.jobManager.cancel("old mark as read request") {
            it is MsgMarkAsReadJob && it.dialogId == dialogId
        }
    }

    private fun computeReadResult(env: ImEnvironment): OptimisticReadResult? {
        val dialogsStorage = env.storageManager.dialogsStorage.entryStorageManager
        val msgsStorage = env.storageManager.msgsStorage
        val currentUserId = env.storageManager.systemStorage.getPhase()
        val dialog = dialogsStorage.getById(dialogId)
        // Storage is only changed when the stored dialog's phaseId matches the current phase from
        // systemStorage; otherwise the result is null and no event is posted.
        if (dialog != null && dialog.phaseId == currentUserId) {
            // first msg after the one already read
            val readTillInMsgVkId = dialog.readTillInMsgVkId + 1
            val alreadyRead = msgsStorage.isAlreadyRead(dialogId, readTillInMsgVkId, readTillMsgVkId, currentUserId)
            if (!alreadyRead) {
                val countUnread = msgsStorage.countUnreadBetween(dialogId, readTillInMsgVkId, readTillMsgVkId)
                // Example: with 7 unread in the dialog and 3 counted in the range, the new count
                // is 4. max keeps it at 0 if the range counts more than the dialog holds.
                val optimisticCountUnread = max(0, dialog.countUnread - countUnread)
                dialogsStorage.setLastRead(dialogId, readTillMsgVkId)
                // Both the last read id and the forced read-till are set to the requested id.
                dialogsStorage.setForcedTill(dialogId, readTillMsgVkId)
                return OptimisticReadResult(readTillMsgVkId, optimisticCountUnread)
            }
        }
        return null
    }

    private data class OptimisticReadResult(
        val readTillIn: Int,
        val countUnread: Int
    )
}
