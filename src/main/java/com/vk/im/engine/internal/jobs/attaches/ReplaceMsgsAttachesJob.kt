/*
 * Applies an updated attach to every stored copy of it, both inside pinned messages and inside
 * saved messages, and then notifies the UI. Copies are matched by attach class and id. Each match
 * is merged with the new attach through AttachMatcher. For polls, missing owner entries are first
 * filled from cached users. Both kinds of messages are saved in one transaction. The dialog keys
 * of the pinned result are added to the tracker, and at most ten update events are posted. The
 * serializer stores the attach as a Base64 string of its serialized form.
 */
package com.vk.im.engine.internal.jobs.attaches

import android.util.Base64
import com.vk.core.extensions.isEmpty
import com.vk.core.extensions.keys
import com.vk.core.extensions.set
import com.vk.core.extensions.toBase64
import com.vk.core.extensions.values
import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.Owner
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.i.i.UsersGetByIdCmd
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.internal.match.AttachMatcher
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachWithId
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.keysToIntSet
import com.vk.im.engine.utils.collection.toIntCollection
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import kotlin.io.use

class ReplaceMsgsAttachesJob(
        private val attach: AttachWithId)
    : ImInstantJob() {

    override fun onExecute(env: ImEnvironment, callback: InstantJob.Callback) {
        // 1. Получаем ID диалогов, в которых закреплены сообщения, содержащие аттачи
        val dialogsStorage = env.storageManager.dialogsStorage
        val entriesStorage = dialogsStorage.entryStorageManager
        // Pinned messages are looked up by attach class, id and type. The keys of the result are
        // later passed to the tracker as the dialogs whose pin may change.
        val pinnedMsgs = entriesStorage.findPinnedMsgsWithAttach(attach.javaClass, attach.id, attach.attachType)

        // 2. Получаем все сообщения с аттачем
        val msgsStorage = env.storageManager.msgsStorage
        val msgWithAttachEntries = msgsStorage.findMsgsWithAttach(attach.javaClass, attach.id, attach.attachType)

        // When neither lookup finds anything, the job stops before any owner lookup, save, tracker
        // update or event.
        if (pinnedMsgs.isEmpty() && msgWithAttachEntries.isEmpty()) return

        // Fill in missing poll owners from cached users
        if (attach is AttachPoll) fillPollOwners(env, attach)

        // 3. Заменяем в них аттачи
        val condition = createCondition(attach)
        val replacement = createReplacement(attach)
        for (i in 0 until pinnedMsgs.size()) {
            pinnedMsgs.keyAt(i)
            val pinnedMsg = pinnedMsgs.valueAt(i)
            pinnedMsg.replaceAttaches(true, condition, replacement)
        }
        // Only MsgFromUser entries are rewritten. Other messages in the list are saved back
        // unchanged.
        msgWithAttachEntries.filterIsInstance<MsgFromUser>().forEach { it.replaceAttaches(true, condition, replacement) }

        // 4. Сохраняем изменения в БД
        env.storageManager.runInTransaction {
            entriesStorage.savePinnedMsgs(pinnedMsgs)
            msgsStorage.saveMessages(msgWithAttachEntries)
        }

        // 5. Добавляем диалоги, в которых может поменяться закреп
        env.instantJobsTracker.add(TAG, pinnedMsgs.keysToIntSet())

        // 6. Отправляем события в UI, о том, что мы поменяли аттачи
        val events = collectAttachEvents(msgWithAttachEntries)
        // Events are posted only after the transaction has finished.
        env.postEvent(this@ReplaceMsgsAttachesJob, events)
    }

    private fun collectAttachEvents(msgEntries: List<Msg>): List<Event> {
        val attaches =  ArrayList<Attach>()
        // Attaches are gathered only from messages that implement WithUserContent.
        msgEntries.filterIsInstance<WithUserContent>()
                .forEach { attaches.addAll(it.attachList) }

        // Events cover only the ten attaches with the highest localId across all matched messages.
        // With 15 attaches, the five with the lowest localId get no event.
        return attaches
                .sortedByDescending { it.localId }
                .take(10)
                .map { OnAttachUpdateEvent(it, TAG) }
    }

    private fun createCondition(attach: AttachWithId): (Attach) -> Boolean {
        return {
            // The cast cannot fail, because the class check before it requires the same class as
            // the AttachWithId being applied.
            it.javaClass == attach.javaClass && (it as AttachWithId).id == attach.id
        }
    }

    private fun createReplacement(attach: AttachWithId): (Attach) -> Attach {
        return {
            AttachMatcher.mergeAttach(it, attach)
        }
    }

    private fun fillPollOwners(env: ImEnvironment, poll: AttachPoll) {
        val voterIds = poll.poll.getVoterIds()
        if (voterIds.isEmpty()) return

        // Owners are resolved only when the poll has voters and an owner map. If every owner is
        // already non-null, nothing is fetched.
        val owners = poll.poll.getOwners() ?: return
        if (!owners.values().all { it != null }) {
            // Users are requested with Source.CACHE. Owner ids that are missing from that result
            // keep their current value.
            val users = env.submitCommandDirect(this, UsersGetByIdCmd(voterIds.toIntCollection(), Source.CACHE)).cached
            owners.keys()
                    .forEach {
                        users[it]?.let { voter ->
                            val name = voter.fullName
                            // Each owner is built from the user id, the full name, and the URL of
                            // the avatar's minimal image, which may be null.
                            owners[it] = Owner(it, name, voter.avatar.min()?.getUrl())
                        }
                    }
        }
    }

    override fun getNotificationShowCondition() = InstantJob.NotificationShowCondition.NEVER

    override fun equals(other: Any?): Boolean {
        // Equality and hashCode both depend only on the attach.
        return this === other || (other is ReplaceMsgsAttachesJob && attach == other.attach)
    }

    override fun getQueueName(env: ImEnvironment): String {
        // Every instance uses the same attaches queue, whatever the attach.
        return QueueNames.attachesUpdatesQueue()
    }

    override fun hashCode(): Int {
        return attach.hashCode()
    }

    override fun toString() = "ReplaceMsgsAttachesJob(attach=$attach)"

    internal class JobSerializer : InstantJobSerializer<ReplaceMsgsAttachesJob> {

        override fun deserialize(args: PersistedArgs): ReplaceMsgsAttachesJob {
            val encoded = args.getString("attach")
            val attach = DataInputStream(ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT))).use {
                // The attach is read back from the Base64 string that serialize writes under
                // "attach". The !! makes a null result throw here.
                Serializer.fromDataInput(it).readStreamParcelable<AttachWithId>(AttachWithId::class.java.classLoader)!!
            }
            return ReplaceMsgsAttachesJob(attach)
        }

        override fun serialize(job: ReplaceMsgsAttachesJob, args: PersistedArgs) {
            val encoded = job.attach.toBase64()
            args.putString("attach", encoded)
        }

        override fun getJobType() = TAG
    }

    companion object {

        /**
         * TAG serves as the job type string, the tracker key and the event tag.
         */
        private val TAG = "ReplaceMsgsAttachesJob"

    }
}
