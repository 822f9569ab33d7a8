/*
 * The job reloads the message, uploads its pending attaches (each stored at once), builds one
 * MethodCall with the shared args and either the send or the edit args, and hands it to
 * sendAndStore. Storage is read afresh on every try, so a retry sees uploads and ids stored by
 * earlier tries. sendAndStore and markFailed are also used by the screenshot notice job.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnAttachUploadDoneEvent
import com.vk.im.engine.events.OnAttachUploadProgressEvent
import com.vk.im.engine.events.OnMsgFailedEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.internal.AttachSendUtil
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.internal.upload.InstantUploader
import com.vk.im.engine.j.ProgressListener
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import org.json.JSONObject

/**
 * Sends a stored message that is being sent (messages.send) or edited (messages.edit) to the
 * server, then stores it as sent: with its server id, in the DONE state. A message deleted or
 * already sent meanwhile is left alone.
 */
class MsgSendJob(
    val dialogId: Int,
    val msgLocalId: Int,
    /** The reply and forwarded messages go with it (an edit keeps them only so). */
    val needAttachFwd: Boolean = true,
    /** The server makes previews of its links. */
    val needSnippet: Boolean = false,
    val ref: String = "unknown",
    val isSyncJob: Boolean = false,
    /** How long the send may wait for the network, in milliseconds. */
    val timeout: Long = 0,
    val needSyncDialog: Boolean = false
) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        val msg = environment.storageManager.msgsStorage.getByLocalId(msgLocalId) as? MsgFromUser ?: return
        // A message already DONE is not sent again, so rerunning the job after a success does
        // nothing.
        if (msg.syncState == MsgSyncState.DONE) return
        // Uploads go first because the attachment string below must name uploaded attaches; an
        // upload that throws ends this try before any send.
        uploadAttaches(environment, msg, callback)
        // Attaches for which AttachSendUtil gives null are left out of the comma list.
        val attachment = msg.attachList.mapNotNull { AttachSendUtil.toApiString(it) }.joinToString(",")
        val reply = msg.nestedList.firstOrNull { it.type == NestedMsg.Type.REPLY }?.vkId
        // Forwards with no server id are skipped: ids 10, 0 and 12 give "10,12".
        val fwd = msg.nestedList.filter { it.type == NestedMsg.Type.FWD && it.vkId > 0 }.joinToString(",") { it.vkId.toString() }
        // A place goes as the message's point, a sticker by its id (neither is an attachment by name).
        val place = msg.attachList.filterIsInstance<AttachMap>().firstOrNull()
        val sticker = msg.attachList.filterIsInstance<AttachSticker>().firstOrNull()
        // Args common to send and edit; an empty attachment string is turned into null rather than
        // passed as "".
        val call = MethodCall.Builder()
            .args("peer_id", dialogId)
            .args("message", msg.body)
            .args("attachment", attachment.ifEmpty { null })
            .args("lat", place?.latitude?.toString())
            .args("long", place?.longitude?.toString())
            .args("sticker_id", sticker?.id)
            .args("dont_parse_links", if (needSnippet) null else 1)
            .awaitNetwork(true)
        // With no server id the message is new and goes to messages.send; with one it is edited in
        // place.
        if (msg.hasNoVkId()) {
            // random_id comes from the stored message, so every retry sends the same value.
            call.method("messages.send")
                .args("random_id", msg.randomId)
                .args("reply_to", reply)
                .args("forward_messages", fwd.ifEmpty { null })
                .args("ref", ref)
                .args("ref_source", msg.refSource.ifEmpty { null })
                .args("silent", if (msg.isSilent) 1 else null)
                .args("payload", msg.payload.ifEmpty { null })
        } else {
            // An edit names only the server id; reply, forwards and random id are not sent.
            call.method("messages.edit")
                .args("message_id", msg.vkId)
                .args("keep_forward_messages", if (needAttachFwd) 1 else null)
        }
        sendAndStore(environment, call.build(), dialogId, msgLocalId)
    }

    /**
     * Uploads the attaches still to upload (a photo or a document picked on the device) and stores
     * the message with the uploaded ones, so that the send names them.
     */
    private fun uploadAttaches(environment: ImEnvironment, msg: MsgFromUser, callback: InstantJob.Callback) {
        val uploader = InstantUploader(environment)
        // Only attaches marked UPLOAD_REQUIRED that the uploader accepts; all others go as they
        // are.
        val pending = msg.attachList.filter { it.syncState == AttachSyncState.UPLOAD_REQUIRED && uploader.canUpload(it) }
        for (attach in pending) {
            // Each progress step goes both to an engine event for the attach and to the job
            // callback.
            val uploaded = uploader.upload(attach, ProgressListener { value, max ->
                environment.postEvent(this, OnAttachUploadProgressEvent(attach.localId, value, max))
                callback.onProgress(value.toLong(), max.toLong())
            }).attach
            // The uploaded attach takes the old local id, so the transaction below and the posted
            // events find the same attach.
            uploaded.localId = attach.localId
            // Marked DONE so a retry, which reloads the message, does not upload it again.
            uploaded.syncState = AttachSyncState.DONE
            // Replaced in the loaded copy as well, since the attachment string is built from that
            // copy.
            msg.attachList[msg.attachList.indexOf(attach)] = uploaded
            // The message is reloaded inside the transaction instead of saving the loaded copy, so
            // other changes made to it meanwhile are kept and a message deleted meanwhile is not
            // written back.
            environment.storageManager.runInTransaction { storage ->
                val stored = storage.msgsStorage.getByLocalId(msgLocalId) as? MsgFromUser ?: return@runInTransaction
                stored.attachList = stored.attachList.mapTo(ArrayList()) { if (it.localId == attach.localId) uploaded else it }
                storage.msgsStorage.save(stored)
            }
            environment.postEvent(this, OnAttachUploadDoneEvent(attach.localId))
            environment.postEvent(this, OnMsgUpdateEvent(this, dialogId, msgLocalId))
        }
    }

    /** After the last try a message still unsent is marked FAILED and the failure is told. */
    override fun onFailure(environment: ImEnvironment, t: Throwable) = markFailed(environment, dialogId, msgLocalId, t)

    override fun getQueueName(environment: ImEnvironment): String = QueueNames.msgSendNetworkQueue(dialogId)

    override fun getRetryCount(environment: ImEnvironment): Int = RETRY_COUNT

    override fun toString() = "MsgSendJob(dialogId=$dialogId, msgLocalId=$msgLocalId)"

    class Serializer : InstantJobSerializer<MsgSendJob> {
        override fun getJobType() = "ImMsgSend"

        /**
         * All eight constructor values are kept, so a restored job sends with the same options.
         */
        override fun serialize(job: MsgSendJob, out: PersistedArgs) {
            out.putInt("dialog_id", job.dialogId)
            out.putInt("msg_local_id", job.msgLocalId)
            out.putBoolean("need_attach_fwd", job.needAttachFwd)
            out.putBoolean("need_snippet", job.needSnippet)
            out.putString("ref", job.ref)
            out.putBoolean("is_sync_job", job.isSyncJob)
            out.putLong("timeout", job.timeout)
            out.putBoolean("need_sync_dialog", job.needSyncDialog)
        }

        override fun deserialize(args: PersistedArgs) = MsgSendJob(
            args.getInt("dialog_id"), args.getInt("msg_local_id"), args.getBoolean("need_attach_fwd"),
            args.getBoolean("need_snippet"), args.getString("ref"), args.getBoolean("is_sync_job"),
            args.getLong("timeout"), args.getBoolean("need_sync_dialog"))
    }

    private companion object {
        const val RETRY_COUNT = 3
    }
}

/**
 * Sends [call], whose answer is the server id of the stored message [msgLocalId], then stores the
 * message as sent (DONE, with that id) and tells it.
 */
internal fun ImInstantJob.sendAndStore(environment: ImEnvironment, call: MethodCall, dialogId: Int, msgLocalId: Int) {
    // The answer is read as the integer under "response"; a call that throws leaves storage
    // untouched.
    val result = environment.apiManager.execute(call, object : VKApiResponseParser<Int> {
        override fun parse(response: String): Int = JSONObject(response).getInt("response")
    })
    environment.storageManager.runInTransaction { storage ->
        val stored = storage.msgsStorage.getByLocalId(msgLocalId) ?: return@runInTransaction
        // An edited message keeps its id; only a new one takes the answer, e.g. 5012 becomes its
        // vkId.
        if (stored.hasNoVkId()) stored.vkId = result
        stored.syncState = MsgSyncState.DONE
        storage.msgsStorage.save(stored)
    }
    // Posted even when the message was deleted meanwhile and nothing was stored.
    environment.postEvent(this, OnMsgUpdateEvent(this, dialogId, msgLocalId))
}

/** After the last try a message still unsent is marked FAILED and the failure is told. */
internal fun ImInstantJob.markFailed(environment: ImEnvironment, dialogId: Int, msgLocalId: Int, t: Throwable) {
    val msgs = environment.storageManager.msgsStorage
    val msg = msgs.getByLocalId(msgLocalId) ?: return
    // A message that did get through is not marked failed.
    if (msg.syncState == MsgSyncState.DONE) return
    // The update event goes out before the failure event, which carries the throwable.
    msgs.setSyncState(msgLocalId, MsgSyncState.FAILED)
    environment.postEvent(this, OnMsgUpdateEvent(this, dialogId, msgLocalId))
    environment.postEvent(this, OnMsgFailedEvent(this, dialogId, msgLocalId, t))
}
