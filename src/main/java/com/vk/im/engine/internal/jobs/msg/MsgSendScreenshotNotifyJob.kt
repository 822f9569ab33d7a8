/*
 * Shares sendAndStore and markFailed with MsgSendJob: the stored notice's random id goes to
 * messages.sendService with the chat_screenshot action, the answer becomes its server id with
 * state DONE, and a last failure marks it FAILED and posts the events.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/**
 * Tells the server of the stored screenshot notice [msgLocalId] (messages.sendService), then stores
 * it as sent with its server id; after the last try it is marked FAILED.
 */
class MsgSendScreenshotNotifyJob(val dialogId: Int, val msgLocalId: Int) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        val msg = environment.storageManager.msgsStorage.getByLocalId(msgLocalId) ?: return
        // A notice already DONE is not sent again, so rerunning the job after a success does
        // nothing.
        if (msg.syncState == MsgSyncState.DONE) return
        // The random id is read from storage each run, so every retry sends the same one.
        val call = MethodCall.Builder().method("messages.sendService")
            .args("peer_id", dialogId)
            .args("action_type", "chat_screenshot")
            .args("random_id", msg.randomId)
            .awaitNetwork(true)
            .build()
        sendAndStore(environment, call, dialogId, msgLocalId)
    }

    override fun onFailure(environment: ImEnvironment, t: Throwable) = markFailed(environment, dialogId, msgLocalId, t)

    /**
     * The queue name depends only on dialogId.
     */
    override fun getQueueName(environment: ImEnvironment): String = QueueNames.msgSendServiceNetworkQueue(dialogId)

    override fun getRetryCount(environment: ImEnvironment): Int = 3

    override fun toString() = "MsgSendScreenshotNotifyJob(dialogId=$dialogId, msgLocalId=$msgLocalId)"

    class Serializer : InstantJobSerializer<MsgSendScreenshotNotifyJob> {
        override fun getJobType() = "ImMsgSendScreenshotNotify"

        override fun serialize(job: MsgSendScreenshotNotifyJob, out: PersistedArgs) {
            out.putInt("dialog_id", job.dialogId)
            out.putInt("msg_local_id", job.msgLocalId)
        }

        override fun deserialize(args: PersistedArgs) = MsgSendScreenshotNotifyJob(args.getInt("dialog_id"), args.getInt("msg_local_id"))
    }
}
