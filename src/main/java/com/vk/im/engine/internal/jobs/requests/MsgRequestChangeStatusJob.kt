/*
 * Maps the status to one server method and calls it with the dialog id, waiting for the network;
 * no storage is read or written and no event is posted. The status is persisted by its id and
 * restored through MsgRequestStatus.fromId.
 */
package com.vk.im.engine.internal.jobs.requests

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/** Accepts or rejects a dialog's message request on the server (messages.acceptMessageRequest / rejectMessageRequest). */
class MsgRequestChangeStatusJob(val dialogId: Int, val status: MsgRequestStatus) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        // Only ACCEPTED accepts; any other status, NONE included, rejects.
        val method = if (status == MsgRequestStatus.ACCEPTED) "messages.acceptMessageRequest" else "messages.rejectMessageRequest"
        environment.apiManager.execute(MethodCall.Builder().method(method).args("peer_id", dialogId).awaitNetwork(true).build())
    }

    /**
     * The queue name takes no argument, so changes for all dialogs share one queue name.
     */
    override fun getQueueName(environment: ImEnvironment): String = QueueNames.msgRequestChangeStatusJobQueue()

    override fun toString() = "MsgRequestChangeStatusJob(dialogId=$dialogId, status=$status)"

    class Serializer : InstantJobSerializer<MsgRequestChangeStatusJob> {
        override fun getJobType() = "ImMsgRequestChangeStatus"

        override fun serialize(job: MsgRequestChangeStatusJob, out: PersistedArgs) {
            out.putInt("dialog_id", job.dialogId)
            out.putInt("status", job.status.id)
        }

        override fun deserialize(args: PersistedArgs) =
            MsgRequestChangeStatusJob(args.getInt("dialog_id"), MsgRequestStatus.fromId(args.getInt("status")))
    }
}
