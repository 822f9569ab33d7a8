/*
 * Opens MainActivity's feed tab against a StubServer and scrolls its list until a NarrativeHolder
 * card is bound. It checks the card's title and owner, opens the story viewer with a tap and saves
 * the narrative with its star. The server is started when the test instance is built and stopped
 * after the test. The saved state is read back with a synchronous NewsfeedGet, not from the star's
 * activated look.
 */
package com.vk.narratives

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.newsfeed.holders.attachments.NarrativeHolder
import com.vk.stories.StoryViewDialog
import com.vkontakte.android.MainActivity
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.attachments.NarrativeAttachment
import com.vtosters.lite.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A narrative attached to a post: its card in the feed tab names it and its owner, a tap opens its stories, its star saves it. */
@RunWith(RobolectricTestRunner::class)
class NarrativeFeedTest {
    private val server = ApiStandIn.startForApp()

    @After
    fun stop() = server.stop()

    /**
     * Depth-first, in child order: the view itself if it is a RecyclerView, then every
     * RecyclerView below it.
     */
    private fun lists(view: android.view.View): List<RecyclerView> = listOfNotNull(view as? RecyclerView) +
        ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun theFeedShowsANarrativesCardThatOpensIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selects the tab at the index in MainActivity.TABS whose title is the feed's.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == R.string.feed_tab }
        var card: NarrativeHolder? = null
        // Each pass scrolls the first list 400 pixels further and looks among its attached
        // children for a narrative card. It returns false, so the wait goes on, while the feed
        // fragment has no view yet.
        idleUntil {
            val feed = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper)?.view ?: return@idleUntil false
            val list = lists(feed).first()
            list.scrollBy(0, 400)
            card = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<NarrativeHolder>().firstOrNull()
            card != null
        }
        val view = card!!.itemView
        assertEquals("Last season's matches", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Oleg Smirnov", view.findViewById<TextView>(R.id.owner).text.toString())

        view.performClick()
        val viewer = ShadowDialog.getLatestDialog() as StoryViewDialog
        assertEquals(true, viewer.isShowing)
        viewer.dismiss()

        // Its star saves it to the user's faves on the server
        val star = view.findViewById<android.view.View>(R.id.fave_btn)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // past the double-tap lock
        star.performClick()
        idleUntil { star.isActivated }
        // Post 3 must carry exactly one narrative attachment; single fails the test otherwise.
        val narrative = NewsfeedGet("0", 20, 0, null, false, null, null).executeSync()
            .filterIsInstance<Post>().single { it.postId == 3 }.attachments.filterIsInstance<NarrativeAttachment>().single().narrative
        assertEquals(true, narrative.isFavorite)
    }
}
