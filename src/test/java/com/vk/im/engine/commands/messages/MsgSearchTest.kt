/*
 * Runs the engine's message search commands against the rule's server in three cases. First, a
 * server search finds a message, and once that dialog's history is loaded the cached search finds
 * it too. Second, a peer search is answered from cached hints. Third, a hints load that fails once
 * on the server is retried successfully.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.StandInRule
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.events.OnHintsUpdateEvent
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.runInEngine
import com.vtosters.stubs.ApiError
import com.vtosters.stubs.Method
import com.vtosters.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The message search and its hints (then the peer search in the cache), through the App's engine. */
@RunWith(RobolectricTestRunner::class)
class MsgSearchTest {
    @get:Rule
    val standIn = StandInRule()
    /**
     * Read through getters, so each test uses the rule's server and the engine instance current at
     * that moment.
     */
    private val server get() = standIn.server
    private val engine get() = ImEngineHolder.getInstance()

    @Test
    fun searchFindsAMessageOnTheServer() {
        // && binds before ||, so this takes the first message either sent from 101 to 100 or sent
        // to 101.
        val text = server.state.messages.first { it.fromId == 101 && it.toId == 100 || it.toId == 101 }.text
        // Takes the first all-lowercase word longer than two characters: "see you by the river"
        // gives "see".
        val word = text.split(Regex("[^\\p{L}\\p{N}]+")).first { it.length > 2 && it == it.lowercase() }
        val found = engine.submit(this, MsgSearchExtCmd(word, Source.ACTUAL, SearchMode.MESSAGES))
        assertTrue(found.msgs.any { (it as MsgFromUser).body == text })

        // The search stored the dialog: its history still loads, and the message search in the cache finds the message.
        val dialogId = found.msgs.first { (it as MsgFromUser).body == text }.dialogId
        engine.submit(this, MsgHistoryGetCmd(MsgHistoryGetArgs.Builder()
            .setDialogId(dialogId).setMode(MsgHistoryLoadMode).setLimit(20).setSource(Source.ACTUAL).build()))
        assertTrue(engine.submit(this, MsgSearchExtCmd(word, Source.CACHE, SearchMode.MESSAGES)).msgs.any { (it as MsgFromUser).body == text })

    }

    @Test
    fun loadedHintsServeThePeerSearchFromTheCache() {
        val hints = engine.submit(this, MsgSearchLoadHintsCmd())
        val hint = hints.first()
        // Takes the first word of the hint's name, lowercased: a name "First Last" gives "first".
        val name = hint.name().split(" ").first().lowercase()
        val peers = engine.submit(this, MsgSearchExtCmd(name, Source.CACHE, SearchMode.PEERS)).peers
        assertEquals(hint.id, peers.first().id)
    }

    /** A hints load that the server fails leaves the next search free to load them again. */
    @Test
    fun aFailedHintsLoadIsLoadedAgain() {
        // Reflection reads the server's private methods map to keep the normal handler, so the
        // override below can fail once and then answer as usual.
        val search = (StubServer::class.java.getDeclaredField("methods").apply { isAccessible = true }.get(server) as Map<*, *>)["messages.searchConversations"] as Method
        var fail = true
        // Only the first call throws error 10; every later call is passed to the kept handler.
        server.on("messages.searchConversations") { p -> if (fail) { fail = false; throw ApiError(10, "Internal server error") } else search.call(p) }
        assertTrue(runCatching { engine.submit(this, MsgSearchLoadHintsCmd()) }.isFailure)
        // Subscribed before the retry, so the update event that the retry posts is not missed.
        val loaded = engine.observeEvents().ofType(OnHintsUpdateEvent::class.java).test()
        // The retry runs inside the engine with the stored hints time set to 0, and
        // loadHintsIfNeeded must report that it loaded.
        assertTrue(runInEngine { env -> env.storageManager.searchStorage.hintsTime = 0; MsgSearchLoadHintsCmd.loadHintsIfNeeded(env) })
        assertTrue(loaded.awaitCount(1).values().single().hints!!.isNotEmpty())
    }
}
