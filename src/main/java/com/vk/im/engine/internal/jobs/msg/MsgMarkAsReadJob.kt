/*
 * Sends one messages.markAsRead call with peer_id and start_message_id taken straight from the
 * job, with no storage lookup, so a restored job repeats exactly the same call. Both ids are
 * persisted, and the queue name is derived from the dialog id.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/**
 * Tells the server that a dialog is read up to a message (messages.markAsRead); the dialog was
 * already marked read in storage by MsgMarkAsReadViaBgCmd.
 */
class MsgMarkAsReadJob(val dialogId: Int, val readTillMsgVkId: Int) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        environment.apiManager.execute(
            MethodCall.Builder()
                .method("messages.markAsRead")
                .args("peer_id", dialogId)
                .args("start_message_id", readTillMsgVkId)
                .awaitNetwork(true)
                .build()
        )
    }

    /**
     * The name depends only on dialogId, so every mark for one dialog goes to the same queue name.
     */
    override fun getQueueName(environment: ImEnvironment): String = QueueNames.msgMarkAsReadServerQueue(dialogId)

    override fun getRetryCount(environment: ImEnvironment): Int = RETRY_COUNT

    override fun toString() = "MsgMarkAsReadJob(dialogId=$dialogId, readTillMsgVkId=$readTillMsgVkId)"

    class Serializer : InstantJobSerializer<MsgMarkAsReadJob> {
        override fun getJobType() = "ImMsgMarkAsRead"

        override fun serialize(job: MsgMarkAsReadJob, out: PersistedArgs) {
            out.putInt("dialog_id", job.dialogId)
            out.putInt("read_till_msg_vk_id", job.readTillMsgVkId)
        }

        /**
         * Keys are read back in constructor order: dialog_id, then read_till_msg_vk_id.
         */
        override fun deserialize(args: PersistedArgs) = MsgMarkAsReadJob(args.getInt("dialog_id"), args.getInt("read_till_msg_vk_id"))
    }

    private companion object {
        const val RETRY_COUNT = 3
    }
}
