/*
 * Calls NarrativeController.deleteNarrative against a StubServer started without the app, and
 * turns its success and failure callbacks into strings. The test subscribes to eventsObservable
 * before any delete, so the NarrativeDeletedEvent from the one successful delete is caught. That
 * event must carry a copy marked deleted with the same id.
 */
package com.vk.narratives

import com.vk.api.ApiStandIn
import com.vk.dto.narratives.Narrative
import com.vk.api.ApiStandIn.idleUntil
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A narrative deleted through the stand-in: the owner's own goes and its deleted copy is posted; another's stays. */
@RunWith(RobolectricTestRunner::class)
class NarrativeControllerTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Waits until one of the two callbacks has set result. result!! throws if idleUntil returns
     * before either callback has run.
     */
    private fun delete(narrative: Narrative): String {
        var result: String? = null
        NarrativeController.deleteNarrative(narrative, { result = "deleted" }, { result = "failed" })
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun anOwnNarrativeIsDeletedOnceAndAnothersNot() {
        val events = NarrativeController.eventsObservable.events().test()
        assertEquals("deleted", delete(Narrative(1, 100, "Summer trip")))
        val deleted = (events.values().single() as NarrativeDeletedEvent).narrative
        assertTrue(deleted.isDeleted && deleted.id == 1)

        // Deleting the same narrative again fails, and so does deleting one owned by 101, so the
        // event count stays at one.
        assertEquals("failed", delete(Narrative(1, 100, "Summer trip")))
        assertEquals("failed", delete(Narrative(2, 101, "Concerts")))
        assertEquals(1, events.values().size)
    }
}
