/*
 * Makes a single messages.send call from the job's own values; nothing is stored and nothing is
 * posted. The Member the job was made for is compared with environment.member at run time. Only
 * its user id is persisted and rebuilt with Member.fromUserId, and the random id, chosen once at
 * creation, is persisted with it.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.models.Member
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import kotlin.random.Random

/**
 * Sends a text with attachments named as the API names them (messages.send) as it is, with no
 * local message; the history gets it from the server. Left undone when the signed-in user is no
 * longer [currentUser].
 */
class MsgSendUncheckedJob(
    val dialogId: Int,
    val text: String?,
    val attachmentsStr: String?,
    val currentUser: Member,
    val trackCode: String?,
    val ref: String?,
    val refSource: String?,
    /** Keeps a retried send from being taken twice. */
    val randomId: Int = Random.nextInt(1, Int.MAX_VALUE)
) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        // A job made for another member ends here with no call.
        if (currentUser != environment.member) return
        // Null text is passed to args as null; an empty attachments string is turned into null.
        environment.apiManager.execute(
            MethodCall.Builder()
                .method("messages.send")
                .args("peer_id", dialogId)
                .args("message", text)
                .args("attachment", attachmentsStr?.ifEmpty { null })
                .args("random_id", randomId)
                .args("track_code", trackCode)
                .args("ref", ref)
                .args("ref_source", refSource)
                .awaitNetwork(true)
                .build()
        )
    }

    /**
     * The same queue function and dialog id as MsgSendJob, so regular and unchecked sends to one
     * dialog get the same queue name.
     */
    override fun getQueueName(environment: ImEnvironment): String = QueueNames.msgSendNetworkQueue(dialogId)

    override fun getRetryCount(environment: ImEnvironment): Int = RETRY_COUNT

    override fun toString() = "MsgSendUncheckedJob(dialogId=$dialogId)"

    class Serializer : InstantJobSerializer<MsgSendUncheckedJob> {
        override fun getJobType() = "ImMsgSendUnchecked"

        override fun serialize(job: MsgSendUncheckedJob, out: PersistedArgs) {
            out.putInt("dialog_id", job.dialogId)
            out.putString("text", job.text ?: "")
            out.putString("attachments", job.attachmentsStr ?: "")
            // Only the id is stored; the restored Member is Member.fromUserId of it, and that is
            // what the check in onExecute compares.
            out.putInt("user_id", job.currentUser.id)
            out.putString("track_code", job.trackCode ?: "")
            out.putString("ref", job.ref ?: "")
            out.putString("ref_source", job.refSource ?: "")
            out.putInt("random_id", job.randomId)
        }

        /**
         * Empty strings come back as null for track code, ref and ref source, while text and
         * attachments come back as empty strings.
         */
        override fun deserialize(args: PersistedArgs) = MsgSendUncheckedJob(
            args.getInt("dialog_id"), args.getString("text"), args.getString("attachments"),
            Member.fromUserId(args.getInt("user_id")), args.getString("track_code").ifEmpty { null },
            args.getString("ref").ifEmpty { null }, args.getString("ref_source").ifEmpty { null }, args.getInt("random_id"))
    }

    private companion object {
        const val RETRY_COUNT = 3
    }
}
