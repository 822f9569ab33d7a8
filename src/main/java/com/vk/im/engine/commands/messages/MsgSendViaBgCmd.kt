/*
 * Builds the outgoing messages from the text, attaches, reply and forwards, and tags them with the
 * ref data and any bot payload. It then stores them as the newest in their dialog, posts a send
 * event and queues one send job per stored message. The network work happens later in those jobs;
 * this command only prepares and stores.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgSendEvent
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.jobs.msg.MsgSendJob
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromLocalMergeTask
import com.vk.im.engine.internal.merge.messages.WeightStrategy
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.emptyIntCollection

/**
 * Sends a message in the background: the message (split as MsgBuildHelper splits it, with the
 * reply and the forwarded messages) is stored at once at the end of its dialog's history in the
 * SENDING state and announced by [OnMsgSendEvent], then a [MsgSendJob] for each one sends it.
 * Gives the stored messages; none for an empty text with nothing attached.
 */
class MsgSendViaBgCmd(
    val dialogId: Int,
    val text: String?,
    val ref: String? = null,
    val refSource: String? = null,
    val entryPoint: String? = null,
    val attaches: List<Attach> = emptyList(),
    val trackCode: String? = null,
    val replyMsgVkId: Int? = null,
    val fwdMsgVkIds: IntCollection = emptyIntCollection(),
    val config: MsgSendConfig = MsgSendConfig.default,
    val source: MsgSendSource = MsgSendSource.Default
) : BaseImEngineCmd<List<Msg>>() {

    override fun onExecute(env: ImEnvironment): List<Msg> {
        val preparedAttaches = MsgBuildHelper.prepareAttaches(env, attaches)
        val body = MsgBuildHelper.formatOutgoingText(env, dialogId, text ?: "", source)
        val fwd = MsgBuildHelper.buildForwardedMsgs(env, fwdMsgVkIds)
        // The reply is looked up in storage by its server id. An id with no stored message gives
        // no reply rather than an error.
        val reply = replyMsgVkId?.let { env.storageManager.msgsStorage.getByVkId(it) }?.let { MsgBuildHelper.createReplyMsg(env, it) }
        val msgs = MsgBuildHelper.buildMsgs(env, dialogId, body, null, null, trackCode, preparedAttaches, fwd, reply, config)
        // Every built message is cast to MsgFromUser; any other type would throw
        // ClassCastException here.
        msgs.forEach { msg ->
            (msg as MsgFromUser).ref = ref ?: ""
            // A null refSource, like a null ref on the line above, is stored as an empty string.
            msg.refSource = refSource ?: ""
            // A bot button's message carries the button's payload to the bot.
            if (source is MsgSendSource.Bot) msg.payload = source.button.payload
        }
        // From here on the merge task's result is used, not msgs: only what it stored gets an
        // event and a job.
        val saved = MsgHistoryFromLocalMergeTask(msgs, WeightStrategy.FORCE_LATEST).execute(env)
        // When nothing was stored, no event is posted and no job is queued.
        if (saved.isEmpty()) return saved
        env.postEvent(this, OnMsgSendEvent(this, dialogId, saved))
        // The event is posted before any job is submitted. A job with no ref gets "unknown", while
        // the stored message got an empty string.
        saved.forEach { env.jobManager.submit(MsgSendJob(dialogId, it.localId, ref = ref ?: "unknown")) }
        return saved
    }

    /**
     * Commands that create messages in the same dialog share this queue, so they run one at a
     * time.
     */
    override fun getQueueName(): String = QueueNames.msgCreateLocalQueue(dialogId)

    override fun toString() = "MsgSendViaBgCmd(dialogId=$dialogId, attaches=${attaches.size})"
}
