package com.vk.im.engine.internal.longpoll

import android.util.SparseArray
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.im.engine.StandInRule
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsCountGetCmd
import com.vk.im.engine.commands.dialogs.DialogsFilterEnabledCmd
import com.vk.im.engine.events.OnBgSyncStateUpdateEvent
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogOrderUpdateEvent
import com.vk.im.engine.events.OnMsgAddEvent
import com.vk.im.engine.events.OnTypingEndEvent
import com.vk.im.engine.i.g.ComposingGetAllCmd
import com.vk.im.engine.internal.longpoll.tasks.DialogReadTillForIncomingLpTask
import com.vk.im.engine.internal.longpoll.tasks.MsgAddBatchLpTask
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.sync.ImBgSyncMode
import com.vk.im.engine.models.x.MsgAddBatchLpEvent
import com.vk.im.engine.runInEngine
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The long poll that the engine's background sync starts brings what others write into storage. */
@RunWith(RobolectricTestRunner::class)
class LongPollSyncTest {
    @get:Rule
    val standIn = StandInRule()

    @After
    fun stop() {
        ImEngineHolder.getInstance().stopSyncWithReason("test over")
        // The engine (and its storage) lives for the process: Maria's new messages go again.
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                val msgs = env.storageManager.msgsStorage
                while (true) {
                    val latest = msgs.getLatest(101) as? MsgFromUser ?: break
                    if (latest.body !in SENT) break
                    msgs.deleteByLocalIds(listOf(latest.localId))
                }
            }
        })
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    /** Starts the background sync and waits for the long poll's first init. */
    private fun startSync() {
        val started = ImEngineHolder.getInstance().observeEvents().ofType(OnCacheInvalidateEvent::class.java).test()
        ImEngineHolder.getInstance().restartSync(ImBgSyncMode.FULL, "test")
        // The init's own (a sync stopped before this one tells its end by the same event).
        waitFor { started.values().any { it.changerTag == TaskLpInit::class.java.simpleName } }
    }

    /** Maria (101) calls the server. */
    private fun asMaria(method: String, vararg args: Pair<String, Any>) {
        val call = MethodCall.Builder().method(method)
        args.forEach { call.args(it.first, it.second) }
        ApiManager { "stand-in-token-101" }.execute(call.build())
    }

    @Test
    fun incomingMessageComesThroughTheLongPollIntoStorage() {
        val engine = ImEngineHolder.getInstance()
        val added = engine.observeEvents().ofType(OnMsgAddEvent::class.java).test()
        startSync()

        asMaria("messages.send", "peer_id" to 100, "message" to "Are you there?", "random_id" to 77)
        waitFor { added.values().any { it.dialogId == 101 } }
        assertTrue(added.values().any { it.dialogId == 101 })

        val latest = engine.submit(this, object : BaseImEngineCmd<Msg?>() {
            override fun onExecute(env: ImEnvironment) = env.storageManager.msgsStorage.getLatest(101)
        })
        assertEquals("Are you there?", (latest as MsgFromUser).body)
        assertTrue(latest.isIncoming)
    }

    @Test
    fun typingShowsUntilTheMessageComes() {
        val engine = ImEngineHolder.getInstance()
        fun typing() = engine.submit(this, ComposingGetAllCmd())[101].orEmpty().map { it.member.id }
        startSync()

        asMaria("messages.setActivity", "peer_id" to 100, "type" to "typing")
        waitFor { typing() == listOf(101) }
        assertEquals(listOf(101), typing())

        // Her message ends the typing (not the typing's timeout: that is checked only when asked).
        val ended = engine.observeEvents().ofType(OnTypingEndEvent::class.java).test()
        asMaria("messages.send", "peer_id" to 100, "message" to "Here I am", "random_id" to 78)
        waitFor { ended.values().isNotEmpty() }
        assertEquals(101, ended.values().first().dialogId)
        assertTrue(typing().isEmpty())
    }

    /** The server drops the long poll's connection: after its pause the loop inits again and what comes then is received. */
    @Test
    fun aDroppedConnectionIsTakenUpAgain() {
        val added = ImEngineHolder.getInstance().observeEvents().ofType(OnMsgAddEvent::class.java).test()
        startSync()
        val reinit = ImEngineHolder.getInstance().observeEvents().ofType(OnCacheInvalidateEvent::class.java).test()
        val port = standIn.server.port()
        standIn.server.stop()
        standIn.server = StubServer.start(port)
        waitFor { reinit.values().any { it.changerTag == TaskLpInit::class.java.simpleName } }

        asMaria("messages.send", "peer_id" to 100, "message" to "Back again", "random_id" to 79)
        waitFor { added.values().any { it.dialogId == 101 } }
        assertTrue(added.values().any { it.dialogId == 101 })
    }

    /** The long poll's start brings how many message requests wait (Book club's invitation) and turns business notifications on (City News' dialog carries them). */
    @Test
    fun theStartBringsTheRequestsCountAndBusinessNotifications() {
        val engine = ImEngineHolder.getInstance()
        startSync()
        assertEquals(1, engine.submit(this, DialogsCountGetCmd(DialogsFilter.REQUESTS, Source.CACHE)).value)
        assertEquals(true, engine.submit(this, DialogsFilterEnabledCmd(DialogsFilter.BUSINESS_NOTIFY, Source.CACHE)).value)
    }

    /** The sync tells its state as it goes: connecting, then connected; a dropped server, disconnected until it is back; stopped, disconnected. */
    @Test
    fun theSyncTellsItsStateAsItGoes() {
        val states = ImEngineHolder.getInstance().observeEvents().ofType(OnBgSyncStateUpdateEvent::class.java).map { it.bgSyncState!! }.test()
        startSync()
        waitFor { states.values().lastOrNull() == ImBgSyncState.CONNECTED }
        assertEquals(listOf(ImBgSyncState.DISCONNECTED, ImBgSyncState.CONNECTING, ImBgSyncState.CONNECTED), states.values().distinct())

        val connected = states.values().size
        val port = standIn.server.port()
        standIn.server.stop()
        waitFor { ImBgSyncState.DISCONNECTED in states.values().drop(connected) }
        assertTrue(ImBgSyncState.DISCONNECTED in states.values().drop(connected))
        val dropped = states.values().size
        standIn.server = StubServer.start(port)
        waitFor { ImBgSyncState.CONNECTED in states.values().drop(dropped) }
        assertTrue(ImBgSyncState.CONNECTED in states.values().drop(dropped))

        ImEngineHolder.getInstance().stopSyncWithReason("test over")
        assertEquals(ImBgSyncState.DISCONNECTED, states.values().last())
    }

    /** A stop that comes while the long poll waits for the storage ends it, though that wait clears the thread's interrupt. */
    @Test
    fun aStopWhileTheLongPollWaitsForTheStorageEndsIt() {
        val engine = ImEngineHolder.getInstance()
        startSync()
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        Thread {
            engine.submit(this, object : BaseImEngineCmd<Unit>() {
                override fun onExecute(env: ImEnvironment) = env.storageManager.runInTransaction { held.countDown(); release.await() }
            })
        }.start()
        held.await()
        asMaria("messages.send", "peer_id" to 100, "message" to "Are you there?", "random_id" to 80)
        waitFor { Thread.getAllStackTraces().any { (thread, frames) -> thread.name == "im-long-poll" && frames.any { it.methodName == "waitForConnection" } } }
        val end = engine.submit(this, object : BaseImEngineCmd<CountDownLatch>() {
            override fun onExecute(env: ImEnvironment) = env.bgSyncManager.cancelSync()
        })
        release.countDown()
        assertTrue(end.await(10, TimeUnit.SECONDS))
    }

    /** A read elsewhere that comes with the server's dialog takes the dialog's unread count, not its read mark. */
    @Test
    fun aReadWithTheServersDialogStoresItsUnreadCount() {
        val unread = runInEngine { env ->
            val dialogs = env.storageManager.dialogsStorage.entryStorageManager
            dialogs.put(listOf(DialogStorageModel(id = 300, countUnread = 3)))
            val info = LongPollEntityInfo().apply { this.dialogs.put(300, DialogApiModel(id = 300, readTillInMsgVkId = 35, countUnread = 1)) }
            (DialogReadTillForIncomingLpTask(env, 300, 35, null) as LongPollTask).onInfoLoaded(info)
            dialogs.getById(300)!!.countUnread.also { dialogs.delete(300) }
        }
        assertEquals(1, unread)
    }

    /** A batch of messages gives its dialog the weight of its newest message; a batch that brings none gives none. */
    @Test
    fun aBatchGivesItsDialogItsNewestMessagesWeight() {
        val (events, newest) = runInEngine { env ->
            val msgs = SparseArray<Msg>()
            for (id in 901..902) msgs.put(id, MsgFromUser().apply { vkId = id; dialogId = 301; time = id * 1000L; from = Member.fromUserId(301); body = "m$id" })
            val changes = LongPollChanges()
            for (event in listOf(MsgAddBatchLpEvent(301, msgs, null, null, null), MsgAddBatchLpEvent(302, null, null, null, null))) {
                MsgAddBatchLpTask(env, event).run { dispatchInfoLoaded(LongPollEntityInfo()); dispatchChanges(changes) }
            }
            val newest = env.storageManager.msgsStorage.getLatest(301)!!.weight
            env.storageManager.msgsStorage.deleteRange(301, Weight.min(), Weight.max())
            changes.buildEvents(env, null) to newest
        }
        // The adds' own order event first, then the dialog's weight.
        assertEquals(listOf(Weight.max(), newest), events.filterIsInstance<OnDialogOrderUpdateEvent>().map { it.sinceWeight })
    }

    private companion object {
        val SENT = listOf("Are you there?", "Here I am", "Back again")
    }
}
