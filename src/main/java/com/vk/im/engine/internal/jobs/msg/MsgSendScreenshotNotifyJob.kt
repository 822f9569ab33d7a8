package com.vk.im.engine.internal.jobs.msg

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnMsgFailedEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import org.json.JSONObject

/**
 * Tells the server of the stored screenshot notice [msgLocalId] (messages.sendService), then stores
 * it as sent with its server id; after the last try it is marked FAILED.
 */
class MsgSendScreenshotNotifyJob(val dialogId: Int, val msgLocalId: Int) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        val msg = environment.storageManager.msgsStorage.getByLocalId(msgLocalId) ?: return
        if (msg.syncState == MsgSyncState.DONE) return
        val call = MethodCall.Builder().method("messages.sendService")
            .args("peer_id", dialogId)
            .args("action_type", "chat_screenshot")
            .args("random_id", msg.randomId)
            .awaitNetwork(true)
            .build()
        val vkId = environment.apiManager.execute(call, object : VKApiResponseParser<Int> {
            override fun parse(response: String): Int = JSONObject(response).getInt("response")
        })
        environment.storageManager.runInTransaction { storage ->
            val stored = storage.msgsStorage.getByLocalId(msgLocalId) ?: return@runInTransaction
            if (stored.hasNoVkId()) stored.vkId = vkId
            stored.syncState = MsgSyncState.DONE
            storage.msgsStorage.save(stored)
        }
        environment.postEvent(this, OnMsgUpdateEvent(this, dialogId, msgLocalId))
    }

    override fun onFailure(environment: ImEnvironment, t: Throwable) {
        val msgs = environment.storageManager.msgsStorage
        val msg = msgs.getByLocalId(msgLocalId) ?: return
        if (msg.syncState == MsgSyncState.DONE) return
        msgs.setSyncState(msgLocalId, MsgSyncState.FAILED)
        environment.postEvent(this, OnMsgUpdateEvent(this, dialogId, msgLocalId))
        environment.postEvent(this, OnMsgFailedEvent(this, dialogId, msgLocalId, t))
    }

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
