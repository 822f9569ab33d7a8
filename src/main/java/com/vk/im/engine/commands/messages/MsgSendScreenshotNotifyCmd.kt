/*
 * Creates a local screenshot-notification message for a dialog and saves it to local history. It
 * then queues a background job to send the message to the server and announces it with an event.
 * The dialogId is checked when the command is constructed. Commands for the same dialog share one
 * local-creation queue.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgSendEvent
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.Validation
import com.vk.im.engine.internal.jobs.msg.MsgSendScreenshotNotifyJob
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromLocalMergeTask
import com.vk.im.engine.internal.merge.messages.WeightStrategy
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgSyncState

/**
 * Команда отправки уведомления о том, что сделан скриншот.
 * Создается и возвращается локальное уведомление, и отправляется на сервер
 */
internal data class MsgSendScreenshotNotifyCmd(
        private val dialogId: Int
) : BaseImEngineCmd<List<Msg>>() {

    init {
        check(Validation.isValidDialogId(dialogId)) { "Illegal dialogId value: $dialogId" }
    }

    override fun onExecute(env: ImEnvironment): List<Msg> {
        val dialogId = dialogId
        // The message starts as outgoing, with no server id (EMPTY_ID) and SENDING state. Its
        // random id, time, sender and phase all come from the environment.
        val msg: Msg = MsgScreenshot()
        msg.weight = Weight.default
        msg.vkId = Msg.EMPTY_ID
        msg.dialogId = dialogId
        msg.randomId = env.nextRandomId()
        msg.time = env.currentTime
        msg.from = env.member
        msg.isIncoming = false
        msg.syncState = MsgSyncState.SENDING
        msg.phaseId = env.storageManager.systemStorage.getPhase()

        // The saved copies returned by the merge carry the localId that each send job needs, so
        // the merge must run before the jobs are submitted.
        val savedMsgs = MsgHistoryFromLocalMergeTask(listOf(msg), WeightStrategy.FORCE_LATEST).execute(env)

        // Send messages to server
        for (savedMsg in savedMsgs) {
            val item = MsgSendScreenshotNotifyJob(savedMsg.dialogId, savedMsg.localId)
            env.jobManager.submit(item)
        }

        // Publish changes: the messages of the dialog that are being sent
        env.postEvent(this, OnMsgSendEvent(this, dialogId, savedMsgs))
        return savedMsgs
    }

    override fun getQueueName(): String {
        // The queue is named per dialog, so local message creation for one dialog is kept on a
        // single queue.
        return QueueNames.msgCreateLocalQueue(dialogId)
    }

}
