/*
 * Sends the engine's message API commands through the engine's own API manager to the rule's
 * server and checks the parsed results. A sent message is followed through long poll, catch-up
 * history, paged history, search and deletion. Other tests cover the catch-up counters, long poll
 * over TLS for an address without a scheme, and history around a message. The rest cover
 * background jobs for reading and listening, which must reach the server.
 */
package com.vk.im.engine.internal.api_commands

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.StandInRule
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.messages.MsgMarkAsListenedViaBgCmd
import com.vk.im.engine.commands.messages.MsgMarkAsReadViaBgCmd
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.internal.api.execute.ExecuteImGetLongPollHistoryExtendedApiCmd
import com.vk.im.engine.internal.api.execute.ExecuteImLpInitApiCmd
import com.vk.im.engine.internal.api.longpoll.LongPollApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesDeleteConversationApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd
import com.vk.im.engine.internal.api_commands.messages.MsgSearchApiCmd
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.x.MsgAddBatchLpEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** The engine's message requests, through the API manager of the engine the App creates, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessagesApiCmdsTest {
    @get:Rule
    val standIn = StandInRule()
    private val server get() = standIn.server

    /**
     * Wraps any ApiCommand in an engine command so it runs with env.apiManager, the manager the
     * engine holds, and returns its result from submit.
     */
    private fun <T> api(cmd: ApiCommand<T>): T = ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<T>() {
        override fun onExecute(env: ImEnvironment): T = env.apiManager.execute(cmd)
    })

    /**
     * Posts messages.send to peer 101 with only the text; the reply is not checked.
     */
    private fun send(text: String) = api(object : ApiCommand<Unit>() {
        override fun onExecute(manager: VKApiManager) =
            manager.execute(MethodCall.Builder().method("messages.send").args("peer_id", 101).args("message", text).build())
    })

    @Test
    fun sentMessageComesBackThroughLongPollHistoryAndSearchUntilTheHistoryIsCleared() {
        // The long poll start supplies the server, key, ts and pts used below.
        val lp = api(ExecuteImLpInitApiCmd.Builder().build())
        send("see you by the river")

        val poll = api(LongPollApiCmd.Builder().apply {
            server = lp.mServer
            key = lp.mKey
            ts = lp.mTs
            userId = 100
        }.build())
        // The poll must carry exactly one event: a batch holding the sent message.
        val added = (poll.events.single() as MsgAddBatchLpEvent).msgs!!.valueAt(0) as MsgFromUser
        assertEquals("see you by the river", added.body)
        assertTrue(poll.ts > lp.mTs)
        // Catch-up from the start's pts must return the same message, keyed by its id, and a newer
        // pts that can be applied.
        val missed = api(ExecuteImGetLongPollHistoryExtendedApiCmd.Builder().apply { ts = lp.mPts; userId = 100 }.build())
        assertEquals(added.vkId, (missed.events.single() as MsgAddBatchLpEvent).msgs!!.keyAt(0))
        assertTrue(missed.pts > lp.mPts && missed.canApplyEvents())

        // A two-message page of dialog 101 ends with the sent message; older messages remain and
        // nothing is newer.
        val history = api(MessagesGetHistoryApiCmd.Builder().dialogId(101).limit(2).build())
        assertEquals(added.vkId, history.history.last().vkId)
        assertTrue(history.hasHistoryBefore)
        assertFalse(history.hasHistoryAfter)
        assertEquals(101, history.dialog.id)

        // Searching for one word of the text finds only that message, with dialog 101 as its extra
        // info.
        val found = api(MsgSearchApiCmd("river", SearchMode.MESSAGES, 10))
        assertEquals(listOf(added.vkId), found.msgs.map { it.vkId })
        assertEquals(listOf(101), found.extraDialogInfos.map { it.id })

        // Deleting the conversation returns the sent message's id, after which the history is
        // empty.
        assertEquals(added.vkId, api(MessagesDeleteConversationApiCmd(101, true)))
        assertTrue(api(MessagesGetHistoryApiCmd.Builder().dialogId(101).build()).history.isEmpty())
    }

    /** The long poll's catch-up, as its start, brings how many message requests wait (Book club's invitation) and turns business notifications on (City News' dialog carries them). */
    @Test
    fun theLongPollsCatchUpBringsTheRequestsCountAndBusinessNotifications() {
        val lp = api(ExecuteImLpInitApiCmd.Builder().build())
        val missed = api(ExecuteImGetLongPollHistoryExtendedApiCmd.Builder().apply { ts = lp.mPts; userId = 100 }.build())
        // The catch-up reply carries the message request count (1 here) and the business
        // notification flag.
        assertEquals(1, missed.unreadCounters.msgRequestsCount)
        assertTrue(missed.isBusinessNotifyEnabled)
    }

    @Test
    fun aLongPollAddressWithoutASchemeIsPolledOverTls() {
        // Port 0 takes a free loopback port. The request thread's failure is swallowed, because
        // the test only reads the first byte the client sends.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { socket ->
            thread { runCatching { VKApiManager { null }.executeGet("127.0.0.1:${socket.localPort}/lp?act=a_check", object : VKApiResponseParser<String> { override fun parse(response: String) = response }) } }
            // the first byte is a TLS handshake record (22), not the "G" of a cleartext GET
            assertEquals(22, socket.accept().use { it.getInputStream().read() })
        }
    }

    @Test
    fun historyAroundAMessageNearTheNewestStillHasOlderHistory() {
        repeat(4) { send("line $it") }
        val newest = api(MessagesGetHistoryApiCmd.Builder().dialogId(101).limit(6).build()).history.map { it.vkId }
        // the second newest: one newer message, so the page comes back short of its limit
        val around = api(MessagesGetHistoryApiCmd.Builder().dialogId(101).mode(MessagesGetHistoryApiCmd.Mode.AROUND, newest[newest.size - 2]).limit(4).build())
        // The ids run oldest first, so with six of them the pivot is newest[4]. The page then
        // holds newest[3], the pivot and newest[5]: three of the four asked for, with older
        // history left over.
        assertEquals(newest.takeLast(3), around.history.map { it.vkId })
        assertTrue(around.hasHistoryBefore)
        assertFalse(around.hasHistoryAfter)
    }

    @Test
    fun markAsReadCommandSendsItsJobThatTellsTheServer() {
        // The last message from 101 to 100 is the one marked as read.
        val lastFromPeer = server.state.messages.last { it.fromId == 101 && it.toId == 100 }.id
        ImEngineHolder.getInstance().submit(this, MsgMarkAsReadViaBgCmd(101, lastFromPeer))
        // The job runs in the background, so the test polls the server's read mark every 50 ms for
        // up to 30 seconds.
        val deadline = System.currentTimeMillis() + 30_000
        while (server.state.readTill["100:101"] != lastFromPeer && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(lastFromPeer, server.state.readTill["100:101"])
    }

    @Test
    fun voiceMessageMarkedListenedInStorageThenOnTheServer() {
        val engine = ImEngineHolder.getInstance()
        val voice = server.state.messages.first { it.fromId == 101 && it.toId == 100 }
        // Saves a local incoming message with an audio attachment and the server message's id, so
        // the listened job has a stored voice message to act on.
        val msg = engine.submit(this, object : BaseImEngineCmd<MsgFromUser>() {
            override fun onExecute(env: ImEnvironment) = MsgFromUser().apply {
                localId = env.storageManager.systemStorage.generateId()
                vkId = voice.id
                dialogId = 101
                isIncoming = true
                attachList = mutableListOf(AttachAudioMsg())
                env.storageManager.msgsStorage.save(this)
            }
        })
        engine.submit(this, MsgMarkAsListenedViaBgCmd(msg.localId, null))
        val deadline = System.currentTimeMillis() + 30_000
        // Polls, as above, until the server flags its message as listened.
        while (!voice.listened && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(voice.listened)
        val stored = engine.submit(this, object : BaseImEngineCmd<MsgFromUser>() {
            // read, then deleted: later classes find no made-up message (no text, weight 0) in Maria's stored history
            override fun onExecute(env: ImEnvironment) = env.storageManager.msgsStorage.run {
                (getByLocalId(msg.localId) as MsgFromUser).also { deleteByLocalIds(listOf(msg.localId)) }
            }
        })
        // The stored copy, read before it was deleted, must also be marked as listened.
        assertTrue(stored.isAudioMsgListened())
    }
}
