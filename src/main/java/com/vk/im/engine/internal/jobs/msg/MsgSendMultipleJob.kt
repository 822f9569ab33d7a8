/*
 * Builds one attachment string from the given attaches, then calls messages.send once per dialog
 * in turn with the same text, attachments and entry point. Nothing is stored locally and no event
 * is posted. Every value, the base random id included, is persisted, so a restored job sends with
 * the same ids.
 */
package com.vk.im.engine.internal.jobs.msg

import android.util.Base64
import com.vk.api.internal.MethodCall
import com.vk.core.serialize.Serializer
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.AttachSendUtil
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.models.attaches.Attach
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/**
 * Sends one message (its text and uploaded attaches) to each of [dialogIds]; the long poll then
 * brings the sent messages into their dialogs.
 */
class MsgSendMultipleJob(
    val dialogIds: Set<Int>,
    val text: String? = null,
    val attaches: List<Attach> = emptyList(),
    val entryPoint: String? = null,
    private val randomId: Int = kotlin.random.Random.nextInt(1, Int.MAX_VALUE)
) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        // An empty set makes no call at all.
        if (dialogIds.isEmpty()) return
        val attachment = attaches.mapNotNull { AttachSendUtil.toApiString(it) }.joinToString(",")
        // One send a dialog, each with its own random id: a retry sends none of them twice.
        for (dialogId in dialogIds) {
            // Each call's random_id is the base id xor the dialog id with the sign bit cleared:
            // base 6 to dialog 3 gives 5, to dialog -1 gives 2147483641.
            environment.apiManager.execute(MethodCall.Builder()
                .method("messages.send")
                .args("peer_id", dialogId)
                .args("message", text?.ifEmpty { null })
                .args("attachment", attachment.ifEmpty { null })
                .args("random_id", (randomId xor dialogId) and Int.MAX_VALUE)
                .args("ref", entryPoint)
                .awaitNetwork(true)
                .build())
        }
    }

    override fun getRetryCount(environment: ImEnvironment): Int = 3

    override fun toString() = "MsgSendMultipleJob(dialogIds=$dialogIds)"

    class Serializer : InstantJobSerializer<MsgSendMultipleJob> {
        override fun getJobType() = "ImMsgSendMultiple"

        override fun serialize(job: MsgSendMultipleJob, out: PersistedArgs) {
            out.putString("dialog_ids", job.dialogIds.joinToString(","))
            out.putString("text", job.text ?: "")
            out.putString("attaches", job.attaches.joinToString(",") {
                // NO_WRAP keeps each Base64 string free of line breaks, and Base64 has no comma,
                // so the list splits back cleanly on commas.
                Base64.encodeToString(com.vk.core.serialize.Serializer.marshall(it), Base64.NO_WRAP)
            })
            out.putString("entry_point", job.entryPoint ?: "")
            out.putInt("random_id", job.randomId)
        }

        /**
         * An empty stored string gives an empty set or list and an empty entry point comes back as
         * null; text comes back as "" and is turned into null at send time.
         */
        override fun deserialize(args: PersistedArgs) = MsgSendMultipleJob(
            args.getString("dialog_ids").split(",").filter { it.isNotEmpty() }.map { it.toInt() }.toSet(),
            args.getString("text"),
            args.getString("attaches").split(",").filter { it.isNotEmpty() }.map {
                com.vk.core.serialize.Serializer.unmarshall<Attach>(Base64.decode(it, Base64.NO_WRAP), Attach::class.java.classLoader)!!
            },
            args.getString("entry_point").ifEmpty { null },
            args.getInt("random_id"))
    }
}
