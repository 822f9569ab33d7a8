/*
 * Reads the stored message by local id and, when it has a server id, calls messages.markAsListened
 * with that id, waiting for the network. The server id is read at run time, so a message that got
 * its id after the job was queued is still marked.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/**
 * Tells the server that a voice message was listened to (messages.markAsListened); storage already
 * says so. A message that is gone or was never sent has nothing to tell.
 */
class MsgMarkAsListenedJob(val msgLocalId: Int) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        val msg = environment.storageManager.msgsStorage.getByLocalId(msgLocalId) ?: return
        // A vkId of zero or below is treated as no server id, and no call is made.
        if (msg.vkId <= 0) return
        environment.apiManager.execute(
            MethodCall.Builder()
                .method("messages.markAsListened")
                .args("message_id", msg.vkId)
                .awaitNetwork(true)
                .build()
        )
    }

    override fun getRetryCount(environment: ImEnvironment): Int = 3

    override fun toString() = "MsgMarkAsListenedJob(msgLocalId=$msgLocalId)"

    class Serializer : InstantJobSerializer<MsgMarkAsListenedJob> {
        override fun getJobType() = "ImMsgMarkAsListened"

        /**
         * Only the local id is persisted; the server id is looked up again after a restore.
         */
        override fun serialize(job: MsgMarkAsListenedJob, out: PersistedArgs) = out.putInt("msg_local_id", job.msgLocalId)

        override fun deserialize(args: PersistedArgs) = MsgMarkAsListenedJob(args.getInt("msg_local_id"))
    }
}
