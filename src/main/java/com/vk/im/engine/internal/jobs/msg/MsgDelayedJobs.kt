/*
 * Three jobs share one flow: sleep the delay, load the message by local id, let the subclass
 * change it, and post OnMsgUpdateEvent only when it did. Subclasses differ only in apply and in
 * the type string their serializer registers; all three persist the same three keys.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

/** Waits [delay] ms (a cancel ends the wait), then changes the stored message [msgLocalId]; each runs on a queue of its own. */
abstract class MsgWithDelayJob(val msgLocalId: Int, val delay: Long) : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        // A zero or negative delay makes the change at once.
        if (delay > 0) Thread.sleep(delay)
        // A message deleted during the wait ends the job with no change and no event.
        val msg = environment.storageManager.msgsStorage.getByLocalId(msgLocalId) ?: return
        if (apply(environment, msg)) environment.postEvent(this, OnMsgUpdateEvent(this, msg.dialogId, msgLocalId))
    }

    /** The change; false when there was none to make. */
    protected abstract fun apply(env: ImEnvironment, msg: com.vk.im.engine.models.messages.Msg): Boolean

    /**
     * The name joins the subclass name and the id, e.g. MsgDeleteLocallyWithDelayJob_42 for
     * message 42, so each kind of job for each message gets a queue name of its own.
     */
    override fun getQueueName(environment: ImEnvironment): String = "${javaClass.simpleName}_$msgLocalId"

    /** Stores the message id and the time left. */
    abstract class DelaySerializer<T : MsgWithDelayJob>(private val type: String, private val create: (Int, Long, Int) -> T) : InstantJobSerializer<T> {
        override fun getJobType() = type

        override fun serialize(job: T, out: PersistedArgs) {
            out.putInt("msg_local_id", job.msgLocalId)
            out.putLong("delay", job.delay)
            // Only the transcript job has a second id; the other two write 0, and their factories
            // ignore the third argument.
            out.putInt("extra", (job as? MsgFailAudioTranscriptWithDelayJob)?.audioMsgId ?: 0)
        }

        override fun deserialize(args: PersistedArgs): T = create(args.getInt("msg_local_id"), args.getLong("delay"), args.getInt("extra"))
    }
}

/** A message whose expiry time came is marked expired here. */
class MsgExpireLocallyWithDelayJob(msgLocalId: Int, delay: Long) : MsgWithDelayJob(msgLocalId, delay) {
    override fun apply(env: ImEnvironment, msg: com.vk.im.engine.models.messages.Msg): Boolean {
        // An already expired message is not saved again and no event goes out.
        if (msg.isExpired) return false
        msg.isExpired = true
        env.storageManager.msgsStorage.save(msg)
        return true
    }

    class Serializer : DelaySerializer<MsgExpireLocallyWithDelayJob>("ImMsgExpireLocallyWithDelay", { id, delay, _ -> MsgExpireLocallyWithDelayJob(id, delay) })
}

/** A message whose time to live ended is deleted here. */
class MsgDeleteLocallyWithDelayJob(msgLocalId: Int, delay: Long) : MsgWithDelayJob(msgLocalId, delay) {
    override fun apply(env: ImEnvironment, msg: com.vk.im.engine.models.messages.Msg): Boolean {
        // Always reports a change, so the update event is posted for the dialog even though the
        // message is gone.
        env.storageManager.msgsStorage.deleteByLocalIds(listOf(msg.localId))
        return true
    }

    class Serializer : DelaySerializer<MsgDeleteLocallyWithDelayJob>("ImMsgDeleteLocallyWithDelay", { id, delay, _ -> MsgDeleteLocallyWithDelayJob(id, delay) })
}

/** A voice message whose transcript has not come within the delay has it marked failed. */
class MsgFailAudioTranscriptWithDelayJob(val transcriptionMsgId: Int, val audioMsgId: Int, delay: Long) : MsgWithDelayJob(transcriptionMsgId, delay) {
    override fun apply(env: ImEnvironment, msg: com.vk.im.engine.models.messages.Msg): Boolean {
        val audio = (msg as? MsgFromUser)?.findAttach(audioMsgId) as? AttachAudioMsg ?: return false
        // Only a transcript still in STATE_NONE is marked failed; any other state is kept as it
        // is.
        if (audio.transcriptState != AttachAudioMsg.STATE_NONE) return false
        audio.transcriptState = AttachAudioMsg.STATE_FAILED
        env.storageManager.msgsStorage.save(msg)
        return true
    }

    /**
     * The factory gets (msg id, delay, extra) and passes extra as audioMsgId, so its argument
     * order differs from the constructor's.
     */
    class Serializer : DelaySerializer<MsgFailAudioTranscriptWithDelayJob>("ImMsgFailAudioTranscriptWithDelay", { id, delay, audio -> MsgFailAudioTranscriptWithDelayJob(id, audio, delay) })
}
