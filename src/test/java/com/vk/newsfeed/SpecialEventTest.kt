/*
 * Starts the app against a stub server that answers `store.getSpecialEvents` and opens the feed
 * tab. The first visit only loads the events and shows no popup. Each later return to the tab,
 * made by selecting tab 0 and then the feed again, shows a dialog with the event's title,
 * participant count, button and the next of its texts. `texts` gathers every `TextView`'s text in
 * the dialog depth first so the test can pick the changing line out from the fixed ones.
 */
package com.vk.newsfeed

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The special events' popup over the feed tab, from the app's start against the stand-in's store.getSpecialEvents. */
@RunWith(RobolectricTestRunner::class)
class SpecialEventTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = server.stop()

    private fun View.texts(): List<String> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull((this as? TextView)?.text?.toString())

    /** The first visit asks for the events; each later one greets with the next text of the event's popup. */
    @Test
    fun theFeedGreetsWithTheEventsTextsInTurn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val feed = MainActivity.TABS.indexOfFirst { it.title == R.string.feed_tab }
        tabs.selectedItemId = feed
        // Waits until `loadEvents` returns a non-empty list, which shows that the first visit
        // fetched the events, and checks that no dialog was shown by then.
        idleUntil { SpecialEventController.loadEvents().toList().blockingGet().isNotEmpty() }
        assertEquals(null, ShadowDialog.getLatestDialog())

        val shown = ArrayList<String>()
        repeat(2) {
            // Leaving the tab and coming back counts as a later visit.
            tabs.selectedItemId = 0
            tabs.selectedItemId = feed
            idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            val texts = dialog.window!!.decorView.texts()
            // Only the greeting changes between visits; the title, count and button label stay the
            // same.
            shown += texts.first { it.startsWith("Say hello") || it.startsWith("Post a photo") }
            assert(texts.containsAll(listOf("Friendship day", "2 friends took part", "Take part"))) { texts }
            // The dialog's button closes it at once, so the next round waits for a new dialog.
            dialog.findViewById<View>(R.id.button).performClick()
            assertFalse(dialog.isShowing)
        }
        // The two visits show the event's two texts in order.
        assertEquals(listOf("Say hello to a friend today!", "Post a photo with your friends"), shown)
    }
}
