/*
 * Exercises sending, editing, clearing and reading dialog 101's history through the App's engine
 * against the stub server. Each test clears all messages and the dialog 101 entry before and after
 * it runs, because the engine and its storage live for the whole process. Send commands store the
 * local message at once and deliver it in the background. Tests therefore poll the server's state,
 * or the cached sync state, every 50 ms for up to 30 s before asserting.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.StandInRule
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.google.gson.JsonObject
import com.vk.im.engine.events.OnMsgFailedEvent
import com.vk.im.engine.exceptions.MsgNotFoundException
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import android.net.Uri
import java.io.File
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.intListOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** The send and history commands through the engine the App creates, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MsgSendHistoryTest {
    @get:Rule
    val standIn = StandInRule()
    private val server get() = standIn.server
    private val engine get() = ImEngineHolder.getInstance()

    @Before
    fun start() {
        clearStorage()
    }

    @After
    fun stop() {
        clearStorage()
    }

    /** The App's engine lives for the process: each test starts from empty messages and dialog. */
    private fun clearStorage() = engine.submit(this, object : BaseImEngineCmd<Unit>() {
        override fun onExecute(env: ImEnvironment) {
            env.storageManager.msgsStorage.clear()
            env.storageManager.dialogsStorage.entryStorageManager.delete(101)
        }
    })

    /**
     * Reads dialog 101's history with the given source; the mode defaults to MsgHistoryLoadMode
     * and the limit to 20.
     */
    private fun history(source: Source, mode: MsgHistoryLoadModeBase = MsgHistoryLoadMode, limit: Int = 20) =
        engine.submit(this, MsgHistoryGetCmd(MsgHistoryGetArgs.Builder()
            .setDialogId(101).setMode(mode).setLimit(limit).setSource(source).build()))

    @Test
    fun historyLoadsFromTheServerIntoTheCacheWithItsDialog() {
        // With storage cleared, the cached history is empty before the first load.
        assertTrue(history(Source.CACHE).isEmpty())
        // Selects the messages in which 101 writes to 100, or in which anyone writes to 101; the
        // read mark is set at the first of them.
        val dialog = server.state.messages.filter { it.fromId == 101 && it.toId == 100 || it.toId == 101 }
        server.state.readTill["100:101"] = dialog.first().id
        val texts = dialog.map { it.text }

        // The network load returns the dialog's texts in the server's order and stores them.
        val loaded = history(Source.ACTUAL)
        assertEquals(texts, loaded.list.map { (it as MsgFromUser).body })
        assertFalse(loaded.hasHistoryBefore)
        assertEquals(texts, history(Source.CACHE, MsgHistoryLoadLatestMode).list.map { (it as MsgFromUser).body })
        // With a limit of 1, the latest mode gives only the newest message.
        assertEquals(texts.takeLast(1), history(Source.CACHE, MsgHistoryLoadLatestMode, 1).list.map { (it as MsgFromUser).body })
        assertTrue(engine.submit(this, DialogsGetByIdCmd(101, Source.CACHE)).contains(101))
        // ACTUAL on the ext command also returns profiles, and user 101's is among them.
        val ext = engine.submit(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(101, Source.ACTUAL)))
        assertEquals(101, ext.info.users.getValue(101)?.id)
    }

    /**
     * Polls the server every 50 ms for up to 30 s for a message with the text. It returns without
     * failing, so the caller's next lookup reports a timeout.
     */
    private fun awaitOnServer(text: String) {
        val deadline = System.currentTimeMillis() + 30_000
        while (server.state.messages.none { it.text == text } && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun sentMessageStandsInTheHistoryAtOnceAndOnceMoreAfterTheServerTookIt() {
        // The server already knows doc 900 of owner 100 as doc100_900, so sending it needs no
        // upload.
        server.state.attachments["doc100_900"] = JsonObject().apply {
            addProperty("type", "doc")
            add("doc", JsonObject().apply { addProperty("id", 900); addProperty("owner_id", 100); addProperty("title", "plan.txt") })
        }
        server.state.readTill["100:101"] = Int.MAX_VALUE
        // The history load stores dialog 101 before anything is sent to it.
        history(Source.ACTUAL)
        val doc = AttachDoc().apply { id = 900; ownerId = 100; accessKey = "k900" }
        engine.submit(this, MsgSendUncheckedCmd(101, "the plan", null, doc, null, null, null, null))
        // The local copy is stored before the command returns and is last in the latest-mode
        // history. The doc is already on the server, so its sync state is DONE.
        val local = history(Source.CACHE, MsgHistoryLoadLatestMode).list.last() as MsgFromUser
        assertEquals("the plan", local.body)
        assertTrue(local.attachList.single() is AttachDoc)
        assertEquals(AttachSyncState.DONE, local.attachList.single().syncState)

        awaitOnServer("the plan")
        val sent = server.state.messages.single { it.text == "the plan" }
        // The server's message carries doc 900 as its first attachment.
        assertEquals(900, sent.attachments[0].asJsonObject.getAsJsonObject("doc").get("id").asInt)
        val deadline = System.currentTimeMillis() + 30_000
        // Waits until the cached message's sync state is DONE, meaning the engine has recorded the
        // server's answer.
        while (history(Source.CACHE, MsgHistoryLoadLatestMode).list.last().syncState != MsgSyncState.DONE &&
            System.currentTimeMillis() < deadline) Thread.sleep(50)
        val network = history(Source.NETWORK, MsgHistoryLoadLatestMode).list
        // The network returns exactly one message with this text, and it carries the id the server
        // gave it.
        assertEquals(listOf(sent.id), network.filter { (it as MsgFromUser).body == "the plan" }.map { it.vkId })
        // The newest network message keeps the local id it got at send time.
        assertEquals(local.localId, network.last().localId)

        engine.submit(this, MsgSendUncheckedCmd(101, "no attach", null, null, null, null, null, null))
        awaitOnServer("no attach")
        assertEquals("no attach", (history(Source.NETWORK, MsgHistoryLoadLatestMode).list.last() as MsgFromUser).body)

        // replyMsgVkId makes the server store a reply whose id is that of the sent message.
        engine.submit(this, MsgSendViaBgCmd(101, "agreed", replyMsgVkId = sent.id))
        awaitOnServer("agreed")
        assertEquals(sent.id, server.state.messages.single { it.text == "agreed" }.reply.get("id").asInt)
    }

    @Test
    fun photoPickedOnTheDeviceIsUploadedSentAndBackInTheHistory() {
        server.state.readTill["100:101"] = Int.MAX_VALUE
        history(Source.ACTUAL)
        // A four-byte temporary file serves as the picked photo; only its Uri reaches the command.
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val photo = AttachImage().apply { localFileUri = Uri.fromFile(file).toString() }
        val local = engine.submit(this, MsgSendViaBgCmd(101, "the view", attaches = listOf(photo))).single() as MsgFromUser
        // A local file has to be uploaded first, so the stored attachment starts in
        // UPLOAD_REQUIRED.
        assertEquals(AttachSyncState.UPLOAD_REQUIRED, local.attachList.single().syncState)

        awaitOnServer("the view")
        val sent = server.state.messages.single { it.text == "the view" }.attachments[0].asJsonObject.getAsJsonObject("photo")
        // The server's upload store holds the same four bytes.
        assertTrue(server.state.uploads.values.any { it.bytes.contentEquals(byteArrayOf(1, 2, 3, 4)) })
        val back = history(Source.NETWORK, MsgHistoryLoadLatestMode).list.last() as MsgFromUser
        assertEquals("the view", back.body)
        val image = back.attachList.single() as AttachImage
        // The photo that comes back from the network carries the id the server gave it, and its
        // main image URL contains the server's /files/ path.
        assertEquals(sent.get("id").asInt, image.id)
        assertTrue(image.remoteImageList.mainImage!!.getUrl().contains("/files/"))
    }

    @Test
    fun screenshotNoticeIsStoredAtOnceThenSentAsAServiceMessage() {
        server.state.readTill["100:101"] = Int.MAX_VALUE
        history(Source.ACTUAL)
        // The screenshot notice comes back already stored and still marked as sending.
        val local = engine.submit(this, MsgSendScreenshotNotifyCmd(101)).single()
        assertTrue(local is MsgScreenshot && local.isSending())

        val deadline = System.currentTimeMillis() + 30_000
        while (history(Source.CACHE, MsgHistoryLoadLatestMode).list.last().syncState != MsgSyncState.DONE &&
            System.currentTimeMillis() < deadline) Thread.sleep(50)
        // On the server, the notice is a service message with the action chat_screenshot.
        val sent = server.state.messages.single { it.action == "chat_screenshot" }
        val back = history(Source.NETWORK, MsgHistoryLoadLatestMode).list.last()
        assertTrue(back is MsgScreenshot)
        assertEquals(sent.id, back.vkId)
        // The network copy keeps the local id of the notice stored at first.
        assertEquals(local.localId, back.localId)
    }

    @Test
    fun editedMessageChangesInTheCacheAtOnceThenOnTheServer() {
        server.state.readTill["100:101"] = Int.MAX_VALUE
        // Picks the newest outgoing message of the loaded history.
        val mine = history(Source.ACTUAL).list.last { !it.isIncoming } as MsgFromUser
        engine.submit(this, MsgEditViaBgCmd(101, mine.localId, " At eight. ", null, null, emptyList(), IntArraySet(), null))
        val edited = history(Source.CACHE).list.single { it.localId == mine.localId } as MsgFromUser
        // The new text had surrounding spaces; the stored body is trimmed, and the message is
        // flagged as edited.
        assertEquals("At eight.", edited.body)
        assertTrue(edited.isEdited)

        // The server's message is looked up by its vk id, and the loop rereads that message's text
        // until it matches.
        val onServer = server.state.messages.single { it.id == mine.vkId }
        val deadline = System.currentTimeMillis() + 30_000
        while (onServer.text != "At eight." && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("At eight.", onServer.text)
    }

    @Test
    fun clearedHistoryIsGoneOnTheServerAndInTheCache() {
        server.state.readTill["100:101"] = Int.MAX_VALUE
        assertFalse(history(Source.ACTUAL).isEmpty())
        // Clearing returns true, and the history is then empty both in the cache and on the
        // server.
        assertTrue(engine.submit(this, MsgHistoryClearCmd(101, true, null)))
        assertTrue(history(Source.CACHE, MsgHistoryLoadLatestMode).isEmpty())
        assertTrue(history(Source.NETWORK, MsgHistoryLoadLatestMode).isEmpty())
    }

    @Test
    fun missingMessageEmptyTextAndServerErrorTakeTheCodesPaths() {
        assertTrue(runCatching {
            // 424242 is a local id that no message has, so the edit throws MsgNotFoundException.
            engine.submit(this, MsgEditViaBgCmd(101, 424242, "x", null, null, emptyList(), IntArraySet(), null))
        }.exceptionOrNull() is MsgNotFoundException)
        // Text made only of spaces sends nothing and returns an empty list.
        assertTrue(engine.submit(this, MsgSendViaBgCmd(101, "  ")).isEmpty())
        // An empty id list gives no cached messages.
        assertEquals(0, engine.submit(this, MsgGetByIdCmd(MsgIdType.LOCAL_ID, intListOf())).cached.size())
        // An unknown vk id comes back in missed.
        assertTrue(engine.submit(this, MsgGetByIdCmd(MsgIdType.VK_ID, 424242)).missed.contains(424242))
        // MsgExistsCmd maps each id to whether it exists: false for the unknown one, true for the
        // server's first message.
        val exists = engine.submit(this, MsgExistsCmd(MsgIdType.VK_ID, intListOf(424242, server.state.messages[0].id), Source.ACTUAL, true))
        assertEquals(listOf(false, true), listOf(exists[424242], exists[server.state.messages[0].id]))
        val first = server.state.messages.first { it.fromId == 101 }
        val loaded = engine.submit(this, MsgGetByIdExtCmd(MsgIdType.VK_ID, first.id, Source.ACTUAL))
        assertEquals(first.text, (loaded.messages.getValue(first.id) as MsgFromUser).body)
        assertTrue(loaded.profiles.users.getValue(101) != null)

        // Events arrive on another thread, so a CopyOnWriteArrayList collects them.
        val failed = CopyOnWriteArrayList<OnMsgFailedEvent>()
        val events = engine.observeEvents().subscribe { if (it is OnMsgFailedEvent) failed += it }
        // Doc 999 is not among the server's attachments, so the send fails.
        val lost = AttachDoc().apply { id = 999; ownerId = 100 }
        val msg = engine.submit(this, MsgSendViaBgCmd(101, "with a lost doc", attaches = listOf(lost))).single()
        val deadline = System.currentTimeMillis() + 30_000
        while (failed.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        events.dispose()
        // The failure event names the local message, which stays stored as FAILED while the server
        // never received it.
        assertEquals(msg.localId, failed.single().msgId)
        assertEquals(MsgSyncState.FAILED, history(Source.CACHE, MsgHistoryLoadLatestMode).list.single { it.localId == msg.localId }.syncState)
        assertTrue(server.state.messages.none { it.text == "with a lost doc" })
    }

    @Test
    fun oneMessageSentToSeveralDialogsReachesEach() {
        // One command sends the same text to both 101 and 102.
        engine.submit(this, MsgSendMultipleCmd(setOf(101, 102), "to both", emptyList(), null))
        val deadline = System.currentTimeMillis() + 30_000
        // Waits until two copies reach the server; the set of their recipients must then be
        // exactly 101 and 102.
        while (server.state.messages.count { it.text == "to both" } < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(setOf(101, 102), server.state.messages.filter { it.text == "to both" }.map { it.toId }.toSet())
    }
}
