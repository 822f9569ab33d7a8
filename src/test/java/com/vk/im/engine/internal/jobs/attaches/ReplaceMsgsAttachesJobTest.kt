/*
 * Checks that ReplaceMsgsAttachesJob puts a newer copy of an attach into the stored messages that
 * hold it and into a dialog's pinned message. It also checks that the job fills missing poll voter
 * owners from the users cache. Messages are stored through MsgHistoryFromServerMergeTask, and the
 * attach update event is subscribed before the job is submitted. The stored values are read back
 * after that event arrives.
 */
package com.vk.im.engine.internal.jobs.attaches

import android.util.SparseArray
import com.vk.api.ApiStandIn
import com.vk.dto.newsfeed.Owner
import com.vk.dto.polls.Poll
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.runInEngine
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.i.i.UsersGetByIdCmd
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.utils.collection.intListOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A fresh copy of an attach replaces it in the stored messages and pinned messages that hold it. */
@RunWith(RobolectricTestRunner::class)
class ReplaceMsgsAttachesJobTest {

    /**
     * Always id 41 and owner 100, so two docs that differ only in title count as the same attach.
     */
    private fun doc(title: String) = AttachDoc().apply { id = 41; ownerId = 100; this.title = title; extension = "pdf" }

    @Test
    fun storedAndPinnedCopiesOfTheAttachAreReplaced() {
        val msg = MsgFromUser().apply {
            vkId = 4100; dialogId = 410; time = 4_100_000L; from = Member.fromUserId(100); body = "the plan"
            attachList = mutableListOf(doc("plan.pdf"))
        }
        // The merge task stores the message as if it came from the server history.
        runInEngine { env ->
            MsgHistoryFromServerMergeTask(msg).execute(env)
            // Dialog 410 pins a copy of the same message, a second place that holds the doc.
            env.storageManager.dialogsStorage.entryStorageManager.put(listOf(DialogStorageModel(id = 410, pinnedMsg = PinnedMsg(msg))))
        }
        // The storage gives the attach a local id, read here to check that it survives the
        // replacement.
        val storedDoc = runInEngine { it.storageManager.msgsStorage.getByVkId(4100) as MsgFromUser }.attachList.single() as AttachDoc

        val updated = ImEngineHolder.getInstance().observeEvents().ofType(OnAttachUpdateEvent::class.java).test()
        // The replacement differs only in title. The job runs in the background and posts
        // OnAttachUpdateEvent.
        runInEngine { it.jobManager.submit(ReplaceMsgsAttachesJob(doc("plan, final.pdf"))) }
        updated.awaitCount(1, {}, 30_000)

        val doc = runInEngine { it.storageManager.msgsStorage.getByVkId(4100) as MsgFromUser }.attachList.single() as AttachDoc
        assertEquals("plan, final.pdf", doc.title)
        assertEquals(storedDoc.localId, doc.localId)
        // The event carries the attach with that same local id.
        assertEquals(doc.localId, updated.values().single().attach.localId)
        // The pinned message read from the dialog entry must show the new title too.
        val pinned = runInEngine { it.storageManager.dialogsStorage.entryStorageManager.getById(410) }!!.pinnedMsg!!
        assertEquals("plan, final.pdf", (pinned.attachList.single() as AttachDoc).title)
    }

    @Test
    fun aPollsVotersWithoutANameGetItFromTheCachedUsers() {
        // This server is started here and stopped in finally whatever the outcome, serving the
        // users request below.
        val server = ApiStandIn.start()
        try {
            // Caches user 101 from the network; the voter's name will come from there.
            runInEngine { it.submitCommandDirect(this, UsersGetByIdCmd(intListOf(101), Source.NETWORK)) }
            // Poll 51 by owner 100, with user 101 as a voter, built with the given voter owners.
            fun poll(owners: SparseArray<Owner?>) = AttachPoll(syncState = AttachSyncState.DONE, poll = Poll(51, 100, "Lunch?", 0L, listOf(101), owners))
            val msg = MsgFromUser().apply {
                vkId = 5100; dialogId = 510; time = 5_100_000L; from = Member.fromUserId(100)
                attachList = mutableListOf(poll(SparseArray()))
            }
            // Stored with an empty owners array.
            runInEngine { MsgHistoryFromServerMergeTask(msg).execute(it) }

            val updated = ImEngineHolder.getInstance().observeEvents().ofType(OnAttachUpdateEvent::class.java).test()
            // The replacement lists voter 101 with a null owner, which the job fills from the
            // cached user.
            runInEngine { it.jobManager.submit(ReplaceMsgsAttachesJob(poll(SparseArray<Owner?>().apply { put(101, null) }))) }
            updated.awaitCount(1, {}, 30_000)

            val stored = runInEngine { it.storageManager.msgsStorage.getByVkId(5100) as MsgFromUser }.attachList.single() as AttachPoll
            // The stored poll now holds a named owner for 101, taken from the cache.
            assertEquals("Maria Sokolova", stored.poll.getOwners()!!.get(101)!!.name)
        } finally {
            server.stop()
        }
    }
}
