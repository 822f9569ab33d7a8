/*
 * Drives MainActivity's music catalog under Robolectric against a StubServer that is started
 * before each test and stopped after it. The list loads two tracks, a tap on one fills the shared
 * player, and searches from the text field narrow or empty the list. Back first clears a search,
 * and a second Back finishes the activity. Loads finish asynchronously, so each step waits with
 * idleUntil for the adapter or the empty view to change before asserting.
 */
package com.vk.music

import com.vk.api.ApiStandIn.idleUntil
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.music.common.Music
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicTabTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        server.stop()
    }


    @Test
    fun musicTabListsMyTracksPlaysOneAndSearches() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.music_catalog_list)
        val adapter = list.adapter!!
        // The catalog loads asynchronously, so asserting itemCount before this wait would read the
        // still-empty adapter.
        idleUntil { adapter.itemCount == 2 }
        assertEquals(2, adapter.itemCount)

        // Creating and binding a holder by hand gives the second row without laying out the list.
        // Clicking it plays that track with both rows as the queue, hence a queue size of 2.
        val holder = adapter.createViewHolder(list, 0)
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 1)
        holder.itemView.performClick()
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        assertEquals("Paper Planes", player.currentTrack?.title)
        assertEquals(2, player.queue.size)

        val search = activity.findViewById<EditText>(R.id.music_catalog_search)
        val empty = activity.findViewById<View>(R.id.music_catalog_empty)
        search.setText("no such song")
        // The query is submitted through the editor's search action, the same path the keyboard's
        // search key takes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(0, adapter.itemCount)

        search.setText("winter")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { adapter.itemCount == 1 }
        assertEquals(1, adapter.itemCount)
        assertEquals(View.GONE, empty.visibility)
    }

    /** Back after a search shows the tracks again; a second Back leaves the app. */
    @Test
    fun backAfterASearchShowsTheTracksAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.music_catalog_list).adapter!!
        val search = activity.findViewById<EditText>(R.id.music_catalog_search)
        idleUntil { adapter.itemCount == 2 }
        search.setText("winter")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { adapter.itemCount == 1 }

        // The first Back clears the query and reloads both tracks, so the activity must not finish
        // yet. Only the second Back finishes it.
        activity.onBackPressed()
        idleUntil { adapter.itemCount == 2 }
        assertEquals(2, adapter.itemCount)
        assertEquals("", search.text.toString())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
