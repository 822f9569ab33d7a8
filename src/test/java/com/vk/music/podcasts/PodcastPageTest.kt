package com.vk.music.podcasts

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.lists.PaginatedRecyclerAdapter
import com.vk.lists.RecyclerPaginatedView
import com.vk.music.common.Music
import com.vk.music.model.PlayerCore
import com.vk.music.model.PlayerModelImpl
import com.vk.music.player.PlayState
import com.vk.music.podcasts.list.PodcastEpisodesListFragment
import com.vk.music.podcasts.page.PodcastFragment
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

@RunWith(RobolectricTestRunner::class)
class PodcastPageTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun openPage(ownerId: Int, rows: Int): Pair<MainActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // As the full-screen player opens a podcast's page.
        PodcastFragment.Builder(ownerId).open(activity)
        ApiStandIn.idleUntil { rowCount(activity, R.id.podcast_episodes_list) == rows }
        assertEquals(rows, rowCount(activity, R.id.podcast_episodes_list))
        return activity to laidOut(activity.findViewById<RecyclerPaginatedView>(R.id.podcast_episodes_list).recyclerView)
    }

    /** The podcast page's episodes list, opened from its header and laid out with its rows. */
    private fun openEpisodesList(): Pair<MainActivity, PodcastEpisodesListFragment> {
        val (activity, list) = openPage(-2, 10)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.to_charts).performClick()
        ApiStandIn.idleUntil { rowCount(activity, R.id.list) == 4 }
        return activity to activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PodcastEpisodesListFragment
    }

    private fun rowCount(activity: MainActivity, id: Int): Int =
        (activity.findViewById<RecyclerPaginatedView>(id)?.recyclerView?.adapter as? PaginatedRecyclerAdapter<*>)?.wrappedAdapter?.itemCount ?: -1

    private fun <T : View> laidOut(view: T) = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    private fun titleAt(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.audio_title).text.toString()

    /** A podcast's page shows its episodes, the newest first; an episode's play button plays it in the page's queue. */
    @Test
    fun pageListsEpisodesAndPlaysOne() {
        val (activity, list) = openPage(-1, 3)
        assertEquals("City News", activity.findViewById<View>(R.id.podcast_header).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Weekend Guide", titleAt(list, 1))
        assertEquals("Morning Briefing", titleAt(list, 2))

        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.play_button).performClick()
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        ApiStandIn.idleUntil { player.currentTrack?.title == "Morning Briefing" }
        assertEquals("Morning Briefing", player.currentTrack?.title)
        assertEquals(listOf("Weekend Guide", "Morning Briefing"), player.queue.map { it.musicTrack?.title })
        player.pausePlayback()
    }

    /**
     * A podcast of more than three episodes shows its three most listened first, then all, newest
     * first; "show all" lists them most listened first. Notifications are offered to a member of
     * the podcast's community; unsubscribing leaves the community and ends them, subscribing joins.
     */
    @Test
    fun topEpisodesShowAllAndSubscription() {
        val (activity, list) = openPage(-2, 10)
        assertEquals(listOf("Club Talk: Rhythm", "Club Talk: Harmony", "Club Talk: Stage"), (1..3).map { titleAt(list, it) })
        assertEquals(listOf("Club Talk: Stage", "Club Talk: Harmony", "Club Talk: Rhythm", "Club Talk: Tuning"), (6..9).map { titleAt(list, it) })

        val header = activity.findViewById<View>(R.id.podcast_header)
        val subscribe = header.findViewById<CheckedTextView>(R.id.subscribe)
        val notifications = header.findViewById<CheckedTextView>(R.id.notifications)
        assertTrue(subscribe.isChecked)
        assertEquals(View.VISIBLE, notifications.visibility)
        notifications.performClick()
        ApiStandIn.idleUntil { notifications.isChecked }
        assertTrue(server.state.podcastSubscriptions.contains("100:-2"))

        subscribe.performClick()
        ApiStandIn.idleUntil { !subscribe.isChecked }
        assertFalse(subscribe.isChecked)
        assertFalse(server.state.groupMembers[2]!!.contains(100))
        assertFalse(server.state.podcastSubscriptions.contains("100:-2"))
        assertEquals(View.GONE, notifications.visibility)
        subscribe.performClick()
        ApiStandIn.idleUntil { subscribe.isChecked }
        assertTrue(server.state.groupMembers[2]!!.contains(100))

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.to_charts).performClick()
        ApiStandIn.idleUntil { rowCount(activity, R.id.list) == 4 }
        val all = laidOut(activity.findViewById<RecyclerPaginatedView>(R.id.list).recyclerView)
        assertEquals(listOf("Club Talk: Rhythm", "Club Talk: Harmony", "Club Talk: Stage", "Club Talk: Tuning"), (0..3).map { titleAt(all, it) })
    }

    /** The logo atop a podcast's episodes list opens its owner's page (a community's: its address). */
    @Test
    fun episodesListsLogoOpensTheOwnersPage() {
        val (activity, list) = openPage(-2, 10)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.to_charts).performClick()
        ApiStandIn.idleUntil { rowCount(activity, R.id.list) == 4 }
        val screen = (activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PodcastEpisodesListFragment).requireView()
        laidOut(activity.window.decorView)
        screen.findViewById<View>(R.id.user_logo).performClick()
        assertEquals(Uri.parse("https://vk.com/club2"), shadowOf(activity).nextStartedActivity?.data)
    }

    /** An episode row that leaves the window stops following the player; back in it, it shows the player's state again. */
    @Test
    fun detachedEpisodeRowStopsFollowingThePlayer() {
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        if (player.playState == PlayState.PLAYING) player.pausePlayback()
        val (_, list) = openPage(-1, 3)
        // A row whose track is not the player's current one (an earlier test may have left one).
        val position = if (player.currentTrack?.title == "Morning Briefing") 1 else 2
        val title = titleAt(list, position)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val indicator = row.findViewById<View>(R.id.playing_indicator)
        assertEquals(View.GONE, indicator.visibility)
        val parent = list.parent as ViewGroup
        parent.removeView(list)
        row.findViewById<View>(R.id.play_button).performClick()
        ApiStandIn.idleUntil { player.currentTrack?.title == title }
        assertEquals(View.GONE, indicator.visibility)
        parent.addView(list)
        assertEquals(View.VISIBLE, indicator.visibility)
        player.pausePlayback()
    }

    /** The episodes list hears the player while it is shown, and no longer once it is closed. */
    @Test
    fun episodesListHearsThePlayerOnlyWhileShown() {
        val screen = openEpisodesList().second
        val player = screen.presenter!!.playerModel as PlayerModelImpl
        assertEquals(1, player.modelListeners.size)
        screen.finish()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(screen.isResumed)
        assertTrue(player.modelListeners.isEmpty())
    }

    /** The episodes list keeps its player while another screen covers it, and lets it go once it is closed. */
    @Test
    fun episodesListReleasesItsPlayerOnlyWhenClosed() {
        val (activity, screen) = openEpisodesList()
        val player = screen.presenter!!.playerModel as PlayerModelImpl
        val core = PlayerModelImpl::class.java.getDeclaredField("core").apply { isAccessible = true }.get(player) as PlayerCore
        PodcastEpisodesListFragment.Builder(-1).open(activity)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.supportFragmentManager.popBackStackImmediate()
        assertTrue(screen.isResumed && core.clients.contains(player))
        screen.finish()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(core.clients.contains(player))
    }
}
