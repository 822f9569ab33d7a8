/*
 * Opens a podcast episode's screen in two ways and checks the episode list and the bookmark toggle
 * against a StubServer. One way is the track bottom sheet over MainActivity; the other is the ⋮
 * sheet of the full-screen AudioPlayerActivity. The episode comes from a synchronous AudioSearch
 * for "briefing", which must return exactly one track. Sheets and lists are found by walking the
 * latest dialog's view tree. They are then given a fixed 1080×1920 layout by hand, so their view
 * holders exist before findViewHolderForAdapterPosition is called.
 */
package com.vk.music.podcasts

import com.vk.api.ApiStandIn.idleUntil
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.audio.AudioSearch
import com.vk.lists.RecyclerPaginatedView
import com.vk.music.AudioPlayerActivity
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PodcastEpisodeTest {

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
     * Depth-first, in child order: returns the view itself if it is a RecyclerView, else the first
     * one below it, or null if the tree has none.
     */
    private fun recyclerIn(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { recyclerIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * Measures exactly 1080 by 1920 and lays the view out at the origin, so holders for the
     * visible positions are created. It returns the same view for chaining.
     */
    private fun <V : View> laidOut(list: V) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * A podcast episode's track sheet opens the episode's screen (its header tap): the episode, its
     * podcast's other episodes; saved to bookmarks on the server.
     */
    @Test
    fun trackSheetOpensEpisodeWithOtherEpisodesAndSavesIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails the test unless the search returns exactly one track.
        val episode = AudioSearch("briefing", 0, 10).executeSync().single()
        MusicTrackBottomSheet(MusicPlaybackLaunchContext.SEARCH, Music.ModelFactory.createTrackModel(), Music.Dependencies.boomModel,
            Music.Dependencies.playerModelFactory.createPlayerModel(), episode).show(activity)
        // Lets the dialog's posted work run before its view tree is searched.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = laidOut(recyclerIn(ShadowDialog.getLatestDialog().window!!.decorView)!!)
        // Position 0 of the sheet is the header, whose tap opens the episode screen.
        sheet.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The safe-call chain yields null until the episode screen exists, so the wait keeps
        // polling instead of throwing.
        idleUntil { activity.findViewById<RecyclerPaginatedView>(R.id.recycler_view)?.recyclerView?.adapter?.itemCount == 3 }
        val list = laidOut(activity.findViewById<RecyclerPaginatedView>(R.id.recycler_view).recyclerView)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Morning Briefing", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Weekend Guide", list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.audio_title).text.toString())

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The first toolbar item is the bookmark toggle. Its title switches from i_like to
        // i_unlike once the save has gone through.
        val fave = toolbar.menu.getItem(0)
        assertEquals(activity.getString(R.string.i_like), fave.title.toString())
        toolbar.menu.performIdentifierAction(fave.itemId, 0)
        idleUntil { fave.title.toString() == activity.getString(R.string.i_unlike) }
        assertEquals(activity.getString(R.string.i_unlike), fave.title.toString())
        // The server keeps saved episodes as keys of this form; this key is the one for the
        // searched episode.
        assertTrue(server.state.favedEpisodes.contains("100:-1_11"))
    }

    /** The full player's ⋮ sheet: a tap on the episode's header opens the episode's screen in a window of its own. */
    @Test
    fun fullPlayerSheetHeaderOpensTheEpisode() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val episode = AudioSearch("briefing", 0, 10).executeSync().single()
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        // Playing the episode first gives the full-screen player a current track to show.
        player.playTrack(episode, listOf(episode), MusicPlaybackLaunchContext.SEARCH)
        val app = RuntimeEnvironment.getApplication()
        com.vk.bridges.AudioBridge.getInstance().openPlayer(app)
        // openPlayer leaves its intent among the application's started activities. The test takes
        // that intent, sets AudioPlayerActivity as its class and builds the activity itself.
        val full = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(app).nextStartedActivity.setClass(app, AudioPlayerActivity::class.java)).setup().get()
        laidOut(full.window.decorView)
        shadowOf(Looper.getMainLooper()).idle()
        full.findViewById<View>(R.id.audio_player_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        laidOut(recyclerIn(ShadowDialog.getLatestDialog().window!!.decorView)!!).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The header tap starts another activity from full. Building AudioPlayerActivity from that
        // intent gives the episode screen in a window of its own.
        val screen = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(full).nextStartedActivity).setup().get()
        idleUntil { screen.findViewById<RecyclerPaginatedView>(R.id.recycler_view)?.recyclerView?.adapter?.itemCount == 3 }
        val list = laidOut(screen.findViewById<RecyclerPaginatedView>(R.id.recycler_view).recyclerView)
        assertEquals("Morning Briefing", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text.toString())
        // Stops the shared player so that it does not keep playing into later tests of the run.
        player.stop()
    }
}
