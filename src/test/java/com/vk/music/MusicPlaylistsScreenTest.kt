/*
 * Drives the playlists screen under Robolectric against a stub API server: each test seeds data
 * through API requests, opens the screen from the main activity, then builds the activity that
 * this launched and reads its list. Rows are read by binding the adapter directly, and idleUntil
 * waits for the expected titles or views.
 */
package com.vk.music

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.api.audio.AudioCreatePlaylist
import com.vk.api.audio.AudioFollowPlaylist
import com.vk.music.fragment.PlaylistsFragment
import com.vk.music.playlist.FilterItem
import com.vk.music.playlist.PlaylistsContainer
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

@RunWith(RobolectricTestRunner::class)
class MusicPlaylistsScreenTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        // Every test runs against this stub server, and @After stops it even when the test fails.
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Builds and binds a fresh view holder for each position instead of reading laid-out children,
     * so rows count even if the list was never measured. A row with no playlist_title view, such
     * as a header, gives null and mapNotNull drops it: three items with one header yield two
     * titles.
     */
    private fun titles(list: RecyclerView): List<CharSequence> {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).mapNotNull {
            adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }
                .itemView.findViewById<TextView>(R.id.playlist_title)?.text
        }
    }

    /** My playlists: my own first; "recently added" shows the one I follow; "recently played" none, with its empty state. */
    @Test
    fun playlistsScreenListsAndFilters() {
        // Creates Choir and follows it, so it is expected only under the followed filter, not
        // among the user's own.
        val others = AudioCreatePlaylist(101, "Choir", "").executeSync()
        AudioFollowPlaylist(others).executeSync()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        PlaylistsFragment.Builder().open(activity)
        // open starts an activity from the main activity, and the intent Robolectric recorded
        // builds the playlists screen with the builder's extras.
        val screen = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        idleUntil { titles(list) == listOf("Evening") }

        val spinner = screen.findViewById<Spinner>(R.id.spinner)
        assertEquals(4, spinner.adapter.count)
        // Position 2 is expected to be the recently added filter, and position 3 recently played.
        spinner.setSelection(2)
        idleUntil { titles(list) == listOf("Choir") }

        spinner.setSelection(3)
        val empty = screen.findViewById<TextView>(R.id.music_empty_title)
        idleUntil { empty.isShown }
        assertTrue(empty.isShown)
        assertEquals(emptyList<CharSequence>(), titles(list))
    }

    /** A section's "show all": the section's playlists (anyone's), under its title, with no filters. */
    @Test
    fun sectionScreenListsTheSectionsPlaylists() {
        AudioCreatePlaylist(101, "Choir", "").executeSync()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Section arguments turn the screen into one section: its rows hold both Evening and
        // Choir, and the spinner carries only the given title.
        PlaylistsFragment.Builder().sectionId("playlists").nextFrom("1").title("Popular").open(activity)
        val screen = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        idleUntil { titles(list) == listOf("Evening", "Choir") }
        assertEquals(listOf("Evening", "Choir"), titles(list))
        val spinner = screen.findViewById<Spinner>(R.id.spinner)
        assertEquals(1, spinner.adapter.count)
        assertEquals("Popular", (spinner.adapter.getItem(0) as FilterItem).title)
    }

    /** Opened with no server to reach, the playlists screen shows its error with its retry, not its progress for good. */
    @Test
    fun playlistsScreenOfflineShowsTheError() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Stopping the server after the main activity is up, but before the screen opens, makes
        // the screen's first load fail.
        server.stop()
        PlaylistsFragment.Builder().open(activity)
        val screen = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The error view is looked up inside the playlists container, which shows the error and
        // its retry.
        val error = screen.findViewById<PlaylistsContainer>(R.id.music_playlists_list).findViewById<View>(R.id.error)
        idleUntil { error.isShown }
        assertTrue(error.isShown)
    }
}
