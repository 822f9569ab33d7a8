/*
 * Robolectric tests of two catalog entry points. An owner's music link leads to
 * MusicOwnerCatalogFragment, whose track rows play in order. The discover search's music page
 * shows found tracks, or a placeholder when nothing matches, and lists recent queries when the
 * field is empty. Both tests read track rows through titles, and each runs against a StubServer
 * started and stopped around it.
 */
package com.vk.music

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.common.links.LinkProcessor
import com.vk.music.common.Music
import com.vk.music.fragment.MusicOwnerCatalogFragment
import com.vk.search.fragment.DiscoverSearchFragment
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

@RunWith(RobolectricTestRunner::class)
class MusicOwnerAndDiscoverSearchTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Reads each row's audio_title in child order. It throws if a row has no such view.
     */
    private fun titles(rows: LinearLayout) = (0 until rows.childCount).map {
        rows.getChildAt(it).findViewById<TextView>(R.id.audio_title).text.toString()
    }

    /** A link to an owner's music opens their tracks; a tap plays them from that track. */
    @Test
    fun ownersMusicLinkOpensTheirTracks() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The link is routed into an in-app fragment, which opens asynchronously, hence the wait
        // below.
        LinkProcessor.openLink(activity, "https://vk.com/audios101")
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is MusicOwnerCatalogFragment }
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper)!!.requireView()
        val rows = page.findViewById<LinearLayout>(R.id.catalog_block_items)
        idleUntil { rows.childCount == 2 }
        // Prefix checks leave room for text after the title in the row.
        assertTrue(titles(rows)[0].startsWith("Winter Song"))
        assertTrue(titles(rows)[1].startsWith("Closed Doors"))

        // Tapping the first row plays it and queues both rows.
        rows.getChildAt(0).performClick()
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        assertEquals("Winter Song", player.currentTrack?.title)
        assertEquals(2, player.queue.size)
    }

    /**
     * The discover search's music page searches the query typed: the tracks found, or its
     * placeholder; with no query, the recent searches, which "Clear" empties.
     */
    @Test
    fun discoverSearchFindsMusicAndKeepsRecentSearches() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        DiscoverSearchFragment.DiscoverSearchNavigator().open(activity)
        // The music page's views exist only after the search fragment has inflated them.
        idleUntil { activity.findViewById<View>(R.id.music_search_catalog_content) != null }
        val input = activity.findViewById<EditText>(R.id.search_line_view)
        val page = activity.findViewById<View>(R.id.discover_search_music)
        val rows = page.findViewById<LinearLayout>(R.id.catalog_block_items)
        // The placeholder is the parent of its icon_tv view, so hiding the parent hides the whole
        // placeholder.
        val placeholder = page.findViewById<View>(R.id.icon_tv).parent as View

        input.setText("winter")
        // One row for "winter".
        idleUntil { rows.childCount == 1 }
        assertTrue(titles(rows).single().startsWith("Winter Song"))
        // With results present, the placeholder stays hidden.
        assertEquals(View.GONE, placeholder.visibility)

        input.setText("no such song")
        idleUntil { placeholder.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, placeholder.visibility)

        // An empty query switches the page to recent searches.
        input.setText("")
        val recent = page.findViewById<LinearLayout>(R.id.music_search_catalog_suggestions)
        idleUntil { recent.childCount == 2 }
        val queries = (0 until recent.childCount).map { (recent.getChildAt(it) as TextView).text.toString() }
        // Compared as a set, since their order is not checked.
        assertEquals(setOf("winter", "no such song"), queries.toSet())
        page.findViewById<View>(R.id.catalog_header_clear).performClick()
        // Clear empties the list at once, without idling.
        assertEquals(0, recent.childCount)
    }
}
