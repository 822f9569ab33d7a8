/*
 * Robolectric tests of the legacy music screens. Each screen opens in its own AudioPlayerActivity,
 * which the test builds from the intent that the previous activity started. The helper find
 * searches a view tree by type. rows has a list's adapter bind every position and keys each row by
 * the text of a given view. laidOut measures a window at a fixed phone size so that isShown and
 * taps behave. tapLater opens the click lock before each tap, and stop() halts the player before
 * shutting the server.
 */
package com.vk.music

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.music.common.Music
import com.vk.music.fragment.PlaylistsFragment
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.vk.music.artists.MusicArtistHeaderContainer
import com.vk.music.fragment.MusicFragment
import com.vk.music.sections.MusicSectionsContainer
import com.vk.music.view.MusicContainer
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
import org.robolectric.Shadows.shadowOf

/** The legacy "My music" screen (MusicFragment's tabs), opened from the playlists screen's empty filter. */
@RunWith(RobolectricTestRunner::class)
class MusicMyMusicScreenTest {

    private lateinit var server: StubServer
    /**
     * A getter, so each use calls createPlayerModel afresh rather than holding one instance.
     */
    private val player get() = Music.Dependencies.playerModelFactory.createPlayerModel()

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        // Stopped before the server goes away so that no playback carries into the next test.
        player.stop()
        server.stop()
    }

    /**
     * Depth-first, and the view itself counts as a match. It returns null when no view of the type
     * is found.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** Taps within 400 ms of the last one let through are dropped, and the app keeps that lock across tests: open it. */
    private fun tapLater() = ApiStandIn.openClickLock()

    /** Each row of the list made and bound by its own adapter, by the text of [id] in it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView, id: Int): Map<String, View> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Rows without the id are skipped. toMap keeps adapter order, and on duplicate texts the
        // later row wins.
        return (0 until adapter.itemCount).mapNotNull {
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }
            holder.itemView.findViewById<TextView>(id)?.let { text -> text.text.toString() to holder.itemView }
        }.toMap()
    }

    @Test
    fun myMusicListsMyTracksAndPlaylistsPlaysOneAndShowsRecommendations() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        PlaylistsFragment.Builder().open(activity)
        // PlaylistsFragment opens as a new activity, built here from the intent MainActivity
        // started.
        val screen = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Laid out first so that the views report isShown and accept taps.
        laidOut(screen.window.decorView)
        // Position 3 is the spinner entry whose list comes up empty and shows the empty-state
        // button.
        screen.findViewById<Spinner>(R.id.spinner).setSelection(3)
        val toMusic = screen.findViewById<TextView>(R.id.music_empty_btn_1)
        idleUntil { toMusic.isShown }
        assertTrue(toMusic.isShown)
        tapLater()
        toMusic.performClick()

        val music = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val root = music.window.decorView
        // MusicContainer appears only once the screen has loaded.
        idleUntil { find(root, MusicContainer::class.java) != null }
        val list = find(root, MusicContainer::class.java)!!.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { rows(list, R.id.audio_title).size == 2 }
        // Keys come in adapter order, so this also checks the order of the tracks.
        assertEquals(listOf("Night Ferry", "Paper Planes"), rows(list, R.id.audio_title).keys.toList())
        // single() requires exactly one playlists block. Its nested list holds the playlists.
        val block = rows(list, R.id.music_playlists_block_title).values.single().findViewById<RecyclerView>(R.id.recycler)
        assertEquals(listOf("Evening"), rows(block, R.id.playlist_title).keys.toList())

        tapLater()
        rows(list, R.id.audio_title).getValue("Paper Planes").performClick()
        assertEquals("Paper Planes", player.currentTrack?.title)
        // Tapping one track queues both tracks of the list.
        assertEquals(2, player.queue.size)

        // The pager's second page holds the recommendation sections.
        find(root, ViewPager::class.java)!!.currentItem = 1
        idleUntil { find(root, MusicSectionsContainer::class.java) != null }
        // The first RecyclerView inside the sections container is the list of sections.
        val sections = find(find(root, MusicSectionsContainer::class.java)!!, RecyclerView::class.java)!!
        idleUntil { rows(sections, R.id.music_section_title).keys.toList() == listOf("Artists") }
        assertEquals(listOf("Artists"), rows(sections, R.id.music_section_title).keys.toList())
    }

    /** The legacy artist page (MusicFragment's artist): the artist's header and their tracks' section. */
    @Test
    fun legacyArtistPageShowsTheArtistAndTheirTracks() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opens the legacy artist page for the artist id "north_choir".
        MusicFragment.Builder().setArtistId("north_choir").open(activity)
        val page = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val root = page.window.decorView
        idleUntil { find(root, MusicArtistHeaderContainer::class.java) != null }
        val collapsing = find(root, MusicArtistHeaderContainer::class.java)!!.findViewById<CollapsingToolbarLayout>(R.id.collapsing_layout)
        // The header's title is set only once the artist has loaded.
        idleUntil { collapsing.title?.toString() == "North Choir" }
        assertEquals("North Choir", collapsing.title?.toString())
        val sections = find(find(root, MusicSectionsContainer::class.java)!!, RecyclerView::class.java)!!
        // Waits for "Tracks" to appear, then asserts it is the only section.
        idleUntil { rows(sections, R.id.music_section_title).keys.toList().contains("Tracks") }
        assertEquals(listOf("Tracks"), rows(sections, R.id.music_section_title).keys.toList())
    }

    /** My music's search row opens the music search in a window of its own, with its field; a query shows the track found. */
    @Test
    fun myMusicSearchRowOpensTheSearchWithItsField() {
        val music = myMusic()
        // Tapping the search row starts the search as a new activity.
        music.findViewById<View>(R.id.search_hint).performClick()
        val search = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(music).nextStartedActivity).setup().get()
        laidOut(search.window.decorView)
        val query = search.findViewById<EditText>(R.id.search_view_query)
        assertTrue(query.isShown)

        query.setText("winter")
        val list = search.findViewById<RecyclerView>(R.id.list)
        // ?: 0 covers the time before the list has an adapter.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The first section row's nested list, with the id "recycle", holds the found tracks.
        val tracks = rows(list, R.id.music_section_title).values.first().findViewById<RecyclerView>(R.id.recycle)
        assertEquals(listOf("Winter Song"), rows(tracks, R.id.audio_title).keys.toList())
    }

    /** On a phone the search icon beside the search row opens the music search too, and the screen stays. */
    @Test
    fun myMusicSearchIconOpensTheSearch() {
        val music = myMusic()
        music.findViewById<View>(R.id.search).performClick()
        // My music must not finish when it opens the search.
        assertFalse(music.isFinishing)
        val search = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(music).nextStartedActivity).setup().get()
        laidOut(search.window.decorView)
        assertTrue(search.findViewById<EditText>(R.id.search_view_query).isShown)
    }

    /** My music opened from MainActivity in its own window, laid out, ready for a tap. */
    private fun myMusic(): AudioPlayerActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MusicFragment.Builder().open(activity)
        val music = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        laidOut(music.window.decorView)
        // The lock is opened last, so the caller's first tap is not dropped.
        tapLater()
        return music
    }

    private fun laidOut(view: View) {
        // EXACTLY specs force a 1080 by 1920 size whatever the views ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
