/*
 * Checks the merge tasks and storage rules of the process-wide engine. Every write and read runs
 * through runInEngine against the same storage managers. Messages come from msg, whose time grows
 * with the server id, so server-id order is also history order. Storage outlives a test, so stored
 * messages are cleared before each test and dialogs 100 and 300 are deleted after it. Dialog
 * listings are filtered down to this file's own ids.
 */
package com.vk.im.engine.internal.merge

import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.runInEngine
import com.vk.im.engine.commands.storage.TrimDialogCmd
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.PinnedMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Merge tasks and storage rules, run as commands of the engine that the App creates. */
@RunWith(RobolectricTestRunner::class)
class StorageMergeTest {

    /**
     * Builds an incoming message from user 100, in dialog 100 unless told otherwise. time = vkId *
     * 1000, so message 12 sorts after message 11.
     */
    private fun msg(vkId: Int, body: String, dialogId: Int = 100) = MsgFromUser().apply {
        this.vkId = vkId
        this.dialogId = dialogId
        time = vkId * 1000L
        from = Member.fromUserId(100)
        isIncoming = true
        this.body = body
    }

    /** The messages that earlier tests stored go first: the server's ids used here may stand among them. */
    @Before
    fun dropMsgs() = runInEngine { env -> env.storageManager.msgsStorage.clear() }

    /** The engine lives on for the next tests: the dialogs written here go. */
    @After
    fun dropDialogs() = runInEngine { env -> listOf(100, 300).forEach { env.storageManager.dialogsStorage.entryStorageManager.delete(it) } }

    @Test
    fun historyFromServerIsStoredWithItsAttachesAndGapsAndMergedInPlace() {
        // The second message carries one image and one doc, so both attach kinds pass through
        // storage.
        val image = AttachImage().apply { id = 7; ownerId = 100; remoteImageList = ImageList.of("http://img/7.jpg") }
        val doc = AttachDoc().apply { id = 8; ownerId = 100; title = "report.pdf"; extension = "pdf"; size = 2048 }
        val msgs = listOf(msg(10, "first"), msg(11, "second").apply { attachList = mutableListOf(image, doc) }, msg(12, "third"))

        // The oldest messages of the dialog: nothing before them, unknown after them.
        runInEngine { env ->
            MsgHistoryFromServerMergeTask.Builder().setDialogId(100).setMsgList(msgs, 12).setLoadBefore(true).build().execute(env)
        }
        // Reading from Weight.max() in the BEFORE direction lists newest first, so the ids come
        // back as 12, 11, 10.
        val stored = runInEngine { it.storageManager.msgsStorage.getHistoryMsgs(100, Weight.max(), Direction.BEFORE, 10) }
        assertEquals(listOf(12, 11, 10), stored.map { it.vkId })
        val second = stored[1] as MsgFromUser
        // Maps each attach to its image list, or null when it is not an image. The image keeps its
        // remote list and the doc gives null.
        assertEquals(listOf(image.remoteImageList, null), second.attachList.map { (it as? AttachImage)?.remoteImageList })
        assertEquals("report.pdf", (second.attachList[1] as AttachDoc).title)
        // These are the gap flags: false before message 10, true after message 12.
        assertFalse(stored.last().hasSpaceBefore)
        assertTrue(stored.first().hasSpaceAfter)
        // A search for the prefix "seco" finds exactly the second message, with the same local id
        // it has in history.
        assertEquals(listOf(second.localId), runInEngine { it.storageManager.searchStorage.searchMsgs(listOf("seco"), emptyList(), 100, 0, 10, false).map { m -> m.localId } })

        // The same messages again (edited on the server) replace the stored ones in place.
        val edited = msgs.map { it.copy() as MsgFromUser }.onEach { it.body = it.body + "!" }
        // copy() makes new objects with the same server ids, so the merge has to match them to the
        // stored rows by id.
        runInEngine { env -> MsgHistoryFromServerMergeTask.Builder().setDialogId(100).setMsgList(edited, 12).setLoadBefore(true).build().execute(env) }
        val again = runInEngine { it.storageManager.msgsStorage.getHistoryMsgs(100, Weight.max(), Direction.BEFORE, 10) }
        // The same local ids in the same order show the rows were updated rather than added.
        assertEquals(stored.map { it.localId }, again.map { it.localId })
        assertEquals("second!", (again[1] as MsgFromUser).body)

        // Deleting by server ids removes those messages only.
        runInEngine { env -> MsgDeleteMergeTask(MsgRangeArgs.forVkIdRange(100, 11, 12)).execute(env) }
        // The range 11..12 includes both ends, so only 10 remains.
        assertEquals(listOf(10), runInEngine { it.storageManager.msgsStorage.getHistoryMsgs(100, Weight.max(), Direction.BEFORE, 10) }.map { it.vkId })
        // getByVkId returns null once the row is gone.
        assertNull(runInEngine { it.storageManager.msgsStorage.getByVkId(11) })
    }

    @Test
    fun theServersCopyOfAMessageBeingSentTakesItsPlace() {
        // A message being sent from here (no server id yet) and the server's copy with its random id.
        val sending = msg(0, "hi", 300).apply { randomId = 77; isIncoming = false; syncState = MsgSyncState.SENDING }
        // The local message takes a local id from the engine before it is saved. The block returns
        // that id for the checks.
        val localId = runInEngine { env -> sending.localId = env.nextLocalId(); env.storageManager.msgsStorage.save(sending); sending.localId }
        // It has the same randomId 77, now with server id 30. The merge pairs it with the sending
        // row by that random id.
        val fromServer = msg(30, "hi", 300).apply { randomId = 77; isIncoming = false }
        runInEngine { env -> MsgHistoryFromServerMergeTask.Builder().setDialogId(300).setMsgList(listOf(fromServer), 30).setLoadBefore(true).build().execute(env) }
        // The row is read before the cleanup below, which deletes it before the asserts run.
        val stored = runInEngine { it.storageManager.msgsStorage.getByVkId(30) }!!
        runInEngine { it.storageManager.msgsStorage.deleteByLocalIds(listOf(localId)) }
        assertEquals(localId, stored.localId)
        assertEquals(MsgSyncState.DONE, stored.syncState)
    }

    @Test
    fun dialogIsStoredWholeAndListedByItsLatestMessage() {
        // Dialog 100 gets message 20. Dialog 200 is stored with no message at all.
        runInEngine { env ->
            MsgHistoryFromServerMergeTask(msg(20, "hello")).execute(env)
            // The pinned message's attach is stored with the dialog and comes back with its doc id
            // 3.
            val pinned = PinnedMsg(msg(20, "pinned").apply { attachList = mutableListOf(AttachDoc().apply { id = 3; ownerId = 100 }) })
            env.storageManager.dialogsStorage.entryStorageManager.put(listOf(
                DialogStorageModel(id = 100, countUnread = 2, pinnedMsg = pinned, isPinnedMsgVisible = true),
                DialogStorageModel(id = 200)))
        }
        val dialog = runInEngine { it.storageManager.dialogsStorage.entryStorageManager.getById(100) }!!
        assertEquals("pinned", dialog.pinnedMsg!!.body)
        assertEquals(3, (dialog.pinnedMsg!!.attachList.single() as AttachDoc).id)
        assertTrue(dialog.isPinnedMsgVisible)

        // Dialog 200 has no message yet, so only 100 is listed; both filters take it (it is unread).
        // (The engine's database outlives a test, so other tests' dialogs are left aside.)
        val history = runInEngine { it.storageManager.dialogsStorage.historyStorageManager }
        // Lists dialogs from the newest weight down under a filter, keeping only 100 and 200. The
        // history manager is fetched once and reused across commands.
        val listed = { filter: DialogsFilter ->
            runInEngine { history.history(Weight.max(), filter, Direction.BEFORE) }.map { it.dialogId }.filter { it == 100 || it == 200 }
        }
        assertEquals(listOf(100), listed(DialogsFilter.MAIN))
        assertEquals(listOf(100), listed(DialogsFilter.UNREAD))
        // Only the read mark changes here; the next listing shows that the unread filter follows
        // it.
        runInEngine { it.storageManager.dialogsStorage.entryStorageManager.setReadTill(100, 0) }
        assertEquals(emptyList<Int>(), listed(DialogsFilter.UNREAD))
    }

    @Test
    fun serverDialogKeepsTheLaterLocalReadMarkAndTrimKeepsTheNewestMessages() {
        val pinned = PinnedMsg(msg(33, "pinned", 300).apply { cnvMsgId = 33 })
        // Three steps in one command. First the server state reads till 35. Then the pinned
        // message is hidden locally. Then a second server state arrives, read till only 34 with 1
        // unread.
        runInEngine { env ->
            DialogInfoMergeTask(DialogApiModel(id = 300, readTillInMsgVkId = 35, pinnedMsg = pinned)).execute(env)
            // The user hides the pinned message; the server's read mark is behind the stored one.
            env.storageManager.dialogsStorage.entryStorageManager.setPinnedMsgWithVisibility(300, pinned, false)
            DialogInfoMergeTask(DialogApiModel(id = 300, readTillInMsgVkId = 34, countUnread = 1, pinnedMsg = pinned)).execute(env)
        }
        val dialog = runInEngine { it.storageManager.dialogsStorage.entryStorageManager.getById(300) }!!
        // The merge keeps the later mark, 35, and with it 0 unread instead of the server's 1. The
        // local hidden flag survives the server's pinned message.
        assertEquals(35, dialog.readTillInMsgVkId)
        assertEquals(0, dialog.countUnread)
        assertFalse(dialog.isPinnedMsgVisible)

        // Messages 31..35 are stored as the start of dialog 300's history, with 35 the newest.
        runInEngine { env ->
            MsgHistoryFromServerMergeTask.Builder().setDialogId(300).setMsgList((31..35).map { msg(it, "m$it", 300) }, 35).setLoadBefore(true).build().execute(env)
        }
        // TrimDialogCmd(300, 2, false) runs through submit, and its Boolean result must be true.
        assertTrue(ImEngineHolder.getInstance().submit(this, TrimDialogCmd(300, 2, false)))
        val left = runInEngine { it.storageManager.msgsStorage.getHistoryMsgs(300, Weight.max(), Direction.BEFORE, 10) }
        assertEquals(listOf(35, 34), left.map { it.vkId })
        // Messages 31..33 are gone, so the oldest kept one, 34, now has a gap before it.
        assertTrue(left.last().hasSpaceBefore)
    }
}
