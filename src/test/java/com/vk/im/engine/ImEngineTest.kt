/*
 * Checks the engine the App builds. A submitted command runs with the engine's environment, hands
 * its return value to the caller and publishes the events it posts. A DeserializationError thrown
 * inside a command reaches the caller unchanged and also raises a history-corruption event.
 */
package com.vk.im.engine

import com.vk.core.serialize.Serializer
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnHistoryCorruptionDetectedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImEngineTest {

    private val engine: ImEngine
        get() {
            // Reading the engine through getApplication first makes sure the App has created it.
            RuntimeEnvironment.getApplication()
            return ImEngineHolder.getInstance()
        }

    @Test
    fun commandRunsWithTheEnvironmentAndPublishesItsEvent() {
        // Subscribing before the submit ensures the event the command posts is recorded.
        val events = engine.observeEvents().test()
        val event = Event()
        val result = engine.submit(this, object : BaseImEngineCmd<Int>() {
            override fun onExecute(env: ImEnvironment): Int {
                env.postEvent(this, event)
                return env.config.dialogsPageSize
            }
        })
        // 20 is the dialog page size in the engine's config as the App sets it up.
        assertEquals(20, result)
        // awaitCount waits up to 30 000 ms, since the event can be delivered on another thread.
        events.awaitCount(1, {}, 30_000).assertValue(event)
        assertSame(engine, ImEngineHolder.getInstance())
        // The App's engine starts with credentials already set.
        assertTrue(engine.hasCredentials())
    }

    @Test
    fun deserializationErrorIsReportedAsHistoryCorruption() {
        val events = engine.observeEvents().test()
        val error = Serializer.DeserializationError(RuntimeException("broken blob"))
        // runCatching captures whatever submit throws, so the test can compare it with the
        // original.
        val thrown = runCatching {
            engine.submit(this, object : BaseImEngineCmd<Unit>() {
                override fun onExecute(env: ImEnvironment): Unit = throw error
            })
        }.exceptionOrNull()
        // assertSame proves submit rethrows the very error object, not a wrapper around it.
        assertSame(error, thrown)
        // single() also proves that the corruption event was the only event seen in that window.
        assertTrue(events.awaitCount(1, {}, 30_000).values().single() is OnHistoryCorruptionDetectedEvent)
    }
}
