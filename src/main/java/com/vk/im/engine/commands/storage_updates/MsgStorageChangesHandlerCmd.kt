/*
 * Reacts to message storage changes that arrive as three sets of local ids: replaced, updated and
 * deleted. onExecute handles them in that order. For replaced ids it loads the messages from the
 * cache. For those in DONE sync state, it swaps any pending delayed expire, delete or
 * audio-transcript-fail job for a newly timed one through env.jobManager. Each reschedule cancels
 * the matching job by message local id before submitting the new one, so resubmitting replaces a
 * pending job rather than adding a second.
 */
package com.vk.im.engine.commands.storage_updates

import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.messages.MsgGetByIdCmd
import com.vk.im.engine.internal.jobs.msg.MsgDeleteLocallyWithDelayJob
import com.vk.im.engine.internal.jobs.msg.MsgExpireLocallyWithDelayJob
import com.vk.im.engine.internal.jobs.msg.MsgFailAudioTranscriptWithDelayJob
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.utils.collection.IntCollection

class MsgStorageChangesHandlerCmd(
    private val replacedMsgLocalIds: IntCollection,
    private val updatedMsgLocalIds: IntCollection,
    private val deletedMsgLocalIds: IntCollection
) : BaseStorageChangesHandlerCmd() {

    override fun onExecute(env: ImEnvironment) {
        rescheduleReplacedMsgJobs(env, replacedMsgLocalIds)
        handleUpdatedMsgs(env, updatedMsgLocalIds)
        handleDeletedMsgs(env, deletedMsgLocalIds)
    }

    private fun rescheduleReplacedMsgJobs(env: ImEnvironment, ids: IntCollection) {
        // Loaded once and filtered three times, so only messages present in the cached result can
        // get any job.
        val msgs = loadMessages(env, ids)

        // Only messages with DONE sync state get expire jobs, and only if they have an expire ttl
        // (0: none) and are not yet expired.
        msgs.filter { it.syncState == MsgSyncState.DONE }.filter { it.expireTtl > 0 && !it.isExpired }.forEach {
            rescheduleMsgExpireLocallyWithDelay(env, it)
        }

        // Delete jobs need DONE state and a positive delete ttl only; unlike expiry there is no
        // already-expired check, and a past deadline simply clamps to delay 0 below.
        msgs.filter { it.syncState == MsgSyncState.DONE }.filter { it.deleteTtl > 0 }.forEach {
            rescheduleMsgDeleteLocallyWithDelay(env, it)
        }

        // Only user messages whose first audio attach has finished sync but whose transcript is still
        // pending get a fail-transcript job.
        msgs.filter { it.syncState == MsgSyncState.DONE }.filterIsInstance<MsgFromUser>().filter { msg ->
            msg.getAttachesOfType(AttachAudioMsg::class.java).firstOrNull()?.run { isSyncDone() && !isTranscriptDone() } ?: false
        }.forEach {
            rescheduleFailedTranscript(env, it)
        }
    }

    /**
     * Cancels any pending expire job for this message's local id, then submits one timed from
     * msg.time plus expireTtl, measured against env.currentTime.
     */
    private fun rescheduleMsgExpireLocallyWithDelay(env: ImEnvironment, msg: Msg) {
        env.jobManager.cancelWhere {
            it is MsgExpireLocallyWithDelayJob &&
                    it.msgLocalId == msg.localId
        }

        val ttl = msg.expireTtl.toLong()
        // Remaining time until the deadline, clamped at zero: time 1000, ttl 500 and now 1200 give
        // 300, while now 1700 gives -200, which becomes 0.
        val delay = Math.max(0L, msg.time + ttl - env.currentTime)
        env.jobManager.submit(
            MsgExpireLocallyWithDelayJob(
                msgLocalId = msg.localId,
                delay = delay
            )
        )
    }

    /**
     * Unlike the ttl jobs, the delay is the fixed config value counted from now, not from the
     * message time; the job carries both the message and its audio attach local ids.
     */
    private fun rescheduleFailedTranscript(env: ImEnvironment, msg: MsgFromUser) {
        env.jobManager.cancelWhere {
            it is MsgFailAudioTranscriptWithDelayJob &&
                    it.transcriptionMsgId == msg.localId
        }

        // Only reached for messages that passed the audio-attach filter in
        // rescheduleReplacedMsgJobs.
        val attach = msg.getAudioMsg()
        env.jobManager.submit(
            MsgFailAudioTranscriptWithDelayJob(
                transcriptionMsgId = msg.localId,
                audioMsgId = attach.localId,
                delay = env.config.audioTranscriptFailDelay
            )
        )
    }

    /**
     * Same cancel-then-submit scheme as the expire job, keyed by local id and timed from msg.time
     * plus deleteTtl.
     */
    private fun rescheduleMsgDeleteLocallyWithDelay(env: ImEnvironment, msg: Msg) {
        env.jobManager.cancelWhere {
            it is MsgDeleteLocallyWithDelayJob &&
                    it.msgLocalId == msg.localId
        }

        val ttl = msg.deleteTtl.toLong()
        val delay = Math.max(0L, msg.time + ttl - env.currentTime)
        env.jobManager.submit(
            MsgDeleteLocallyWithDelayJob(
                msgLocalId = msg.localId,
                delay = delay
            )
        )
    }

    private fun handleUpdatedMsgs(env: ImEnvironment, ids: IntCollection) {
    }

    private fun handleDeletedMsgs(env: ImEnvironment, ids: IntCollection) {
    }

    /**
     * Runs MsgGetByIdCmd by local id against the cache source as a nested command of this one, and
     * returns the values of the result's cached map.
     */
    private fun loadMessages(env: ImEnvironment, ids: IntCollection): Collection<Msg> {
        val map = env.submitCommandDirect(this, MsgGetByIdCmd(
            type = MsgIdType.LOCAL_ID,
            msgIds = ids,
            source = Source.CACHE
        ))
        return map.cached.values()
    }

    /**
     * Two commands are equal when all three id collections are equal, so this relies on
     * IntCollection's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgStorageChangesHandlerCmd) return false

        if (replacedMsgLocalIds != other.replacedMsgLocalIds) return false
        if (updatedMsgLocalIds != other.updatedMsgLocalIds) return false
        if (deletedMsgLocalIds != other.deletedMsgLocalIds) return false
        return true
    }

    /**
     * Folds the three collection hashes with factor 31, over the same fields as equals so equal
     * commands hash alike.
     */
    override fun hashCode(): Int {
        var result = replacedMsgLocalIds.hashCode()
        result = 31 * result + updatedMsgLocalIds.hashCode()
        result = 31 * result + deletedMsgLocalIds.hashCode()
        return result
    }

    override fun toString(): String {
        return "MsgStorageChangesHandlerCmd(" +
                "replacedMsgLocalIds=$replacedMsgLocalIds, " +
                "updatedMsgLocalIds=$updatedMsgLocalIds, " +
                "deletedMsgLocalIds=$deletedMsgLocalIds" +
                ")"
    }
}
