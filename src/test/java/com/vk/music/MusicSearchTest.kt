/*
 * Exercises music search under Robolectric against a stub API server: typing a query, reading the
 * result sections and their nested track lists, playing a found track, opening the artists'
 * catalog block, restoring a saved search model, and the offline error. Screens open through
 * fragment builders on the main activity. The main looper is idled so that each fragment
 * transaction commits before the fragment is looked up. Nested lists are read by binding view
 * holders directly at chosen positions.
 */
package com.vk.music

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.bridges.AuthBridge
import com.vk.music.artists.list.MusicCatalogCustomImagesBlockFragment
import com.vk.music.common.Music
import com.vk.music.search.MusicSearchFragment
import com.vk.music.search.MusicSearchModelImpl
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
class MusicSearchTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        // Each test gets a running stub server here, and @After stops it even after a failure.
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        server.stop()
    }

    /** The search screen: a query with no track shows the empty state; a track found plays from its section. */
    @Test
    fun searchFindsTrackAndShowsEmptyState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MusicSearchFragment.Builder().open(activity)
        // Idling the main looper commits the fragment transaction, so findFragmentById can see the
        // search fragment.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is MusicSearchFragment)
        val query = activity.findViewById<EditText>(R.id.search_view_query)
        val states = activity.findViewById<ViewAnimator>(R.id.music_container_search_states_container)

        // Setting the text starts the search. The empty state is the animator showing a TextView
        // with the empty-section string.
        query.setText("no such song")
        idleUntil { (states.currentView as? TextView)?.text == activity.getString(R.string.music_section_search_empty) }
        assertEquals(activity.getString(R.string.music_section_search_empty), (states.currentView as TextView).text)

        query.setText("winter")
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Results are ready once the animator has left its text state and the sections list has at
        // least one row.
        idleUntil { states.currentView !is TextView && (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val sections = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val section = sections.createViewHolder(list, sections.getItemViewType(0))
        sections.bindViewHolder(section, 0)
        // The first section row holds a nested list of tracks, read by binding its holders in the
        // same way as the outer list.
        val tracksList = section.itemView.findViewById<RecyclerView>(R.id.recycle)
        @Suppress("UNCHECKED_CAST")
        val tracks = tracksList.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(1, tracks.itemCount)
        val track = tracks.createViewHolder(tracksList, tracks.getItemViewType(0))
        tracks.bindViewHolder(track, 0)
        assertEquals("Winter Song", track.itemView.findViewById<TextView>(R.id.audio_title).text.toString())
        // A tap on the track row plays it, and a player model from the dependencies' factory is
        // expected to report it as the current track.
        track.itemView.performClick()
        assertEquals("Winter Song", Music.Dependencies.playerModelFactory.createPlayerModel().currentTrack?.title)
    }

    /** A search's artists (the catalog block of those whose name holds the query): "show all" opens their list. */
    @Test
    fun searchOpensArtistList() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A forced query searches for "i" at once, and every expected artist name contains that
        // letter.
        MusicSearchFragment.Builder().setForcedQuery("i").open(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        idleUntil { (list.adapter?.itemCount ?: 0) >= 2 }
        @Suppress("UNCHECKED_CAST")
        val sections = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Section position 1 is expected to be the artists block, and its show-all button replaces
        // the fragment in fragment_wrapper.
        val artists = sections.createViewHolder(list, sections.getItemViewType(1))
        sections.bindViewHolder(artists, 1)
        artists.itemView.findViewById<View>(R.id.section_show_all_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is MusicCatalogCustomImagesBlockFragment)

        val names = activity.findViewById<RecyclerView>(R.id.recycler)
        // Waits for at least five rows, then reads the first five names, which are expected in
        // alphabetical order.
        idleUntil { (names.adapter?.itemCount ?: 0) >= 5 }
        @Suppress("UNCHECKED_CAST")
        val adapter = names.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val titles = (0 until 5).map { position ->
            adapter.createViewHolder(names, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
                .itemView.findViewById<TextView>(R.id.title).text.toString()
        }
        assertEquals(listOf("City News", "Mila Park", "Music Club", "North Choir", "The Harbour Lights"), titles)
    }

    /** A search's state saved after its first page (50 tracks) and restored: the end of the list loads the next page. */
    @Test
    fun restoredSearchLoadsTheNextPage() {
        // Sixty copies of an existing stub track get ids 900 to 959 under owner 100, all by Tone
        // Band, so the search spans two pages: 50 tracks, then 10.
        val seed = server.state.audios.values.first()
        repeat(60) { i ->
            server.state.audios["100_${900 + i}"] = seed.deepCopy().apply {
                addProperty("id", 900 + i); addProperty("owner_id", 100); addProperty("artist", "Tone Band"); addProperty("title", "Tone $i")
            }
        }
        // Each call builds a new search model on the same shared dependencies, so the restored
        // model shares nothing with the first one except the saved state.
        fun search() = MusicSearchModelImpl("tone band", playerModel = Music.Dependencies.playerModelFactory.createPlayerModel(),
            model = Music.Dependencies.boomModel, bridge = AuthBridge.get(), tracker = Music.Dependencies.statsTracker)
        // Counts tracks across all sections, counting a section with no audio list as zero.
        fun tracks(model: MusicSearchModelImpl) = model.sectionsModel.sections.sumOf { it.audios?.size ?: 0 }
        val first = search()
        first.sectionsModel.reload()
        idleUntil { tracks(first) == 50 }
        // The restored model must show the 50 tracks at once, with no reload. loadMore then
        // fetches the rest: 50 + 10 = 60.
        val restored = search().apply { restoreState(first.saveState()) }
        assertEquals(50, tracks(restored))
        restored.sectionsModel.loadMore()
        idleUntil { tracks(restored) == 60 }
        assertEquals(60, tracks(restored))
    }

    /** The artists' list opened with no server to reach shows its error with its retry, not its progress for good. */
    @Test
    fun artistListOfflineShowsTheError() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.stop()
        // Opens the block fragment directly by its id with the server already stopped, so its
        // first load fails.
        MusicCatalogCustomImagesBlockFragment.Builder("artists").open(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // requireView throws if the fragment has no view yet, which is why the main looper is
        // idled above.
        val error = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper)!!.requireView().findViewById<View>(R.id.error)
        idleUntil { error.isShown }
        assertTrue(error.isShown)
    }
}
