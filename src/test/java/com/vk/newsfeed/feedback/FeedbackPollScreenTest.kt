/*
 * Drives the whole app under Robolectric to check the feed's feedback poll from end to end. The
 * feed tab is selected, the poll block's button opens NewsfeedFeedbackPollFragment, and answering
 * a question is checked both in the server's recorded state and on screen. Each test gets a fresh
 * server from start, and stop shuts it down. Views are found by walking the whole hierarchy with
 * all and matching their visible text. Every step waits with idleUntil, because loading and
 * navigation only finish after queued work has run.
 */
package com.vk.newsfeed.feedback

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.core.util.TimeUtils
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The feed's poll block opens the poll; an answer reaches the server and the poll thanks the user. */
@RunWith(RobolectricTestRunner::class)
class FeedbackPollScreenTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        // The click lock is opened before the server starts, and both happen before the activity
        // exists.
        ApiStandIn.openClickLock()
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Flattens the tree depth-first, each parent before its children: a ViewGroup with two plain
     * children yields three views, and a lone view yields a list of one.
     */
    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /**
     * Only shown TextViews whose whole text equals the argument match, so a hidden copy of the
     * label or a longer text that contains it is never returned; null means it is not on screen
     * yet.
     */
    private fun View.text(text: String) = all().firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    @Test
    fun answerTheFeedbackPollFromTheFeed() {
        // Bound before buildActivity, so it is in place when setup runs the activity's lifecycle.
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The feed tab's position in MainActivity.TABS is used as the bottom bar's item id, so
        // item ids follow that list's order; if no tab had the feed title, indexOfFirst would give
        // -1.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == R.string.feed_tab }
        val root = activity.findViewById<View>(R.id.fragment_wrapper)
        // The block only appears once the feed has loaded from the server, so the test waits for
        // its button before clicking it.
        idleUntil { root.text("Take the poll") != null }
        root.text("Take the poll")!!.performClick()
        // Navigation counts as done when the fragment container holds the poll fragment.
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is NewsfeedFeedbackPollFragment }

        val poll = activity.findViewById<View>(R.id.fragment_wrapper)
        // Moves the main looper's clock on by a second, so delayed work runs before next_view is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.next_view).performClick()
        idleUntil { poll.text("Yes") != null }
        // The cards show the date their post has (the second has none), not 1 January 1970.
        idleUntil { poll.all().count { it.id == R.id.post_header_date } == 2 }
        // Comparing sets ignores the order of the cards; a card without a date reads as an empty
        // string.
        assertEquals(setOf(TimeUtils.formatDate(1765528200), ""), poll.all().filter { it.id == R.id.post_header_date }.map { (it as TextView).text.toString() }.toSet())
        poll.text("Yes")!!.performClick()
        // The server records each answer as one "question:answer"-like string, here "100:1"; the
        // wait lets the request finish before the screen is checked.
        idleUntil { server.state.pollAnswers.contains("100:1") }
        idleUntil { poll.text("Thank you!") != null }
        assertTrue(server.state.pollAnswers.contains("100:1"))
        assertEquals("Thank you!", activity.findViewById<TextView>(R.id.gratitude_title_view).text.toString())
    }
}
