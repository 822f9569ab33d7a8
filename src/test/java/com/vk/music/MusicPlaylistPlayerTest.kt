package com.vk.music

import com.vk.api.ApiStandIn.idleUntil
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.track.MusicTrackBottomSheetClickListener
import com.vk.music.bottomsheets.track.MusicTrackBottomSheetModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.view.ThumbsImageView
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.dto.music.MusicTrack
import com.vk.lists.PaginatedRecyclerAdapter
import com.vk.lists.RecyclerPaginatedView
import com.vk.music.common.Music
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayState
import com.vk.music.podcasts.page.PodcastFragment
import com.vk.music.playlist.modern.MusicPlaylistFragment
import com.vk.music.playlist.modern.adapters.MusicPlaylistScreenAdapter
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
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
class MusicPlaylistPlayerTest {

    private lateinit var server: StubServer
    private val player get() = Music.Dependencies.playerModelFactory.createPlayerModel()

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        player.stop()
        // The app's one player keeps an earlier test's queue: a tap on its current track would only resume that queue.
        player.playTrack(null, null, com.vk.music.common.MusicPlaybackLaunchContext.NONE)
    }

    /** The activities a test started: destroyed after it, so their screens stop hearing the player. */
    private val controllers = ArrayList<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun stop() {
        controllers.asReversed().forEach { it.pause().stop().destroy() }
        player.stop()
        server.stop()
    }


    /** The playlist "Evening" (100_1) opened from the music tab, once its three tracks are shown. */
    private fun openPlaylist(): RecyclerView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get()
        val playlists = activity.findViewById<RecyclerView>(R.id.music_catalog_playlists)
        idleUntil { playlists.adapter!!.itemCount == 1 }
        @Suppress("UNCHECKED_CAST")
        val row = playlists.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val evening = row.createViewHolder(playlists, row.getItemViewType(0))
        row.bindViewHolder(evening, 0)
        // The row drops a tap within 400 ms of the last one let through, which the app keeps across tests.
        ApiStandIn.openClickLock()
        evening.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as MusicPlaylistFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { tracks(list).size == 3 }
        assertEquals(listOf("Night Ferry", "Paper Planes", "Winter Song"), tracks(list).map { it.second.title })
        return list
    }

    @Suppress("UNCHECKED_CAST")
    private fun tracks(list: RecyclerView): List<Pair<Int, MusicTrack>> {
        val screen = (list.adapter as PaginatedRecyclerAdapter<MusicPlaylistScreenAdapter>).wrappedAdapter
        return (0 until screen.itemCount).mapNotNull { position -> screen.getTrack(position)?.let { position to it } }
    }

    /** The row of the track [title], made and bound by the list's own adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, title: String): View {
        val position = tracks(list).first { it.second.title == title }.first
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    @Test
    fun playlistOpensAndATapPlaysItsTracks() {
        val list = openPlaylist()
        row(list, "Paper Planes").performClick()
        assertEquals("Paper Planes", player.currentTrack?.title)
        assertEquals(listOf("Night Ferry", "Paper Planes", "Winter Song"), player.queue.map { it.musicTrack?.title })
    }

    @Test
    fun fullScreenPlayerPausesSkipsAndSeeks() {
        val list = openPlaylist()
        row(list, "Night Ferry").performClick()
        idleUntil { player.playState == PlayState.PLAYING && player.duration > 0 }

        val activity = openFullPlayer()
        activity.findViewById<View>(R.id.audio_player_play_pause).performClick()
        idleUntil { player.playState == PlayState.PAUSED }
        assertEquals(PlayState.PAUSED, player.playState)

        // The player's buttons drop a click within 400 ms of the last one (a double tap).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        activity.findViewById<View>(R.id.audio_player_next).performClick()
        idleUntil { player.currentTrack?.title == "Paper Planes" }
        assertEquals("Paper Planes", player.currentTrack?.title)

        idleUntil { player.duration > 0 }
        val seekBar = activity.findViewById<SeekBar>(R.id.audio_player_seekbar)
        idleUntil { seekBar.max > 0 }
        seekBar.progress = seekBar.max / 2
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        idleUntil { player.position >= player.duration / 2 - 1000 }
        assertTrue("position ${player.position} of ${player.duration}", player.position >= player.duration / 2 - 1000)
    }

    @Test
    fun trackSheetAddsAnotherOwnersTrackToMyMusic() {
        val list = openPlaylist()
        row(list, "Winter Song").findViewById<View>(R.id.audio_controls_options).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet: Dialog = ShadowDialog.getLatestDialog()
        val actions = findRecycler(sheet.window!!.decorView)

        @Suppress("UNCHECKED_CAST")
        val adapter = actions.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val add = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(actions, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }.first { it.id == R.id.bsa_action_add_to_saved }
        add.performClick()
        idleUntil { synchronized(server.state) { server.state.audios.values.any { it.get("owner_id").asInt == 100 && it.get("title").asString == "Winter Song" } } }
        assertTrue(server.state.audios.values.any { it.get("owner_id").asInt == 100 && it.get("title").asString == "Winter Song" })
    }

    /** The track sheet's "copy link" puts the track's address on the clipboard. */
    @Test
    fun trackSheetCopiesTheTracksLink() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get()
        val track = MusicTrack().apply { id = 3; ownerId = 101; title = "Winter Song" }
        val model = MusicTrackBottomSheetModel<MusicTrack>({ it }, MusicPlaybackLaunchContext.SEARCH, null, false, Music.ModelFactory.createTrackModel(), null, player)
        val copy = MusicAction(R.id.bsa_action_copy_track_link, 0, R.string.copy_link)
        assertTrue(MusicTrackBottomSheetClickListener(activity, model, null, player).onActionClick(copy, track))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://vk.com/audio101_3", clipboard.primaryClip?.getItemAt(0)?.text?.toString())
    }

    /** The current track's playing mark moves while it plays and stands while it is paused, whatever the shuffle. */
    @Test
    fun playingMarkFollowsPlaybackNotShuffle() {
        val list = openPlaylist()
        row(list, "Night Ferry").performClick()
        idleUntil { player.playState == PlayState.PLAYING }
        val title = player.currentTrack!!.title
        assertTrue(row(list, title).findViewById<View>(R.id.audio_playing_indicator).isActivated)
        player.pausePlayback()
        player.toggleShuffle()
        try {
            assertFalse(row(list, player.currentTrack!!.title).findViewById<View>(R.id.audio_playing_indicator).isActivated)
        } finally {
            player.toggleShuffle()
        }
    }

    /** A track row that showed a podcast episode keeps no podcast placeholder for a track without a cover. */
    @Test
    fun reusedTrackRowDropsThePodcastPlaceholder() {
        val list = openPlaylist()
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val position = tracks(list).first { it.second.title == "Night Ferry" }.first
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        @Suppress("UNCHECKED_CAST")
        (holder as MusicViewHolder<MusicTrack>).bind(MusicTrack().apply { id = 7; ownerId = -1; title = "Episode"; podcast = true }, position)
        adapter.bindViewHolder(holder, position)
        assertFalse(holder.itemView.findViewById<ThumbsImageView>(R.id.audio_image).hierarchy.hasPlaceholderImage())
    }

    /** The full player's shuffle and repeat switches show their on and off states, each state its own shape. */
    @Test
    fun fullPlayersSwitchesShowTheirStates() {
        val list = openPlaylist()
        row(list, "Night Ferry").performClick()
        val activity = openFullPlayer()
        for (id in listOf(R.id.shuffle_button, R.id.repeat_button)) {
            val button = activity.findViewById<ImageView>(id)
            val off = DrawableCompat.unwrap<Drawable>(button.drawable).current
            assertFalse(button.isSelected)
            ApiStandIn.openClickLock()
            button.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(button.isSelected)
            assertNotSame(off, DrawableCompat.unwrap<Drawable>(button.drawable).current)
        }
        // The app's one player keeps its modes for the later tests: back to none.
        player.toggleShuffle()
        while (player.loopMode != LoopMode.NONE) player.toggleRepeat()
    }

    /** The full player's artist button, and its sheet's "Go to artist", open the artist's page in a window of its own. */
    @Test
    fun fullPlayerOpensTheArtistsPage() {
        val list = openPlaylist()
        row(list, "Paper Planes").performClick()
        idleUntil { player.currentTrack?.title == "Paper Planes" && player.playState == PlayState.PLAYING }
        val activity = openFullPlayer()
        val artist = activity.findViewById<TextView>(R.id.audio_player_artist)
        idleUntil { artist.text.toString() == "Mila Park" }
        artist.performClick()
        val page = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(activity).nextStartedActivity ?: error("no page opened"))
            .also { controllers += it }.setup().get()
        idleUntil { page.findViewById<TextView>(R.id.catalog_artist_name)?.text?.toString() == "Mila Park" }
        assertEquals("Mila Park", page.findViewById<TextView>(R.id.catalog_artist_name).text.toString())

        ApiStandIn.openClickLock()
        row(list, "Night Ferry").performClick()
        idleUntil { player.currentTrack?.title == "Night Ferry" && player.playState == PlayState.PLAYING && artist.text.toString() == "The Harbour Lights" }
        layOut(activity)
        activity.findViewById<View>(R.id.audio_player_more).performClick()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView.also { layOut(it) }
        val actions = findRecycler(sheet)
        @Suppress("UNCHECKED_CAST")
        val adapter = actions.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        (0 until adapter.itemCount).map { adapter.createViewHolder(actions, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView }
            .first { it.id == R.id.bsa_action_show_artist_page }.performClick()
        val intent = shadowOf(activity).nextStartedActivity ?: error("no page opened")
        assertEquals("the_harbour_lights", intent.getBundleExtra(Navigator.KEY_ARGS)!!.getString(NavigatorKeys.ARTIST_ID))
    }

    /** A podcast's artist button in the full player (the podcast page is off) opens its community's page, by its address. */
    @Test
    fun fullPlayersPodcastButtonOpensItsOwnersPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get()
        PodcastFragment.Builder(-1).open(main)
        idleUntil { (main.findViewById<RecyclerPaginatedView>(R.id.podcast_episodes_list)?.recyclerView?.adapter as? PaginatedRecyclerAdapter<*>)?.wrappedAdapter?.itemCount == 3 }
        val episodes = main.findViewById<RecyclerPaginatedView>(R.id.podcast_episodes_list).recyclerView
        rowAt(episodes, 2, "Morning Briefing").findViewById<View>(R.id.play_button).performClick()
        idleUntil { player.currentTrack?.title == "Morning Briefing" && player.playState == PlayState.PLAYING }
        val activity = openFullPlayer()
        val artist = activity.findViewById<TextView>(R.id.audio_player_artist)
        idleUntil { artist.text.toString() == "City News" }
        artist.performClick()
        assertEquals(Uri.parse("https://vk.com/club1"), shadowOf(activity).nextStartedActivity?.data)
    }

    /** The full player, opened as the mini player opens it, and laid out. */
    private fun openFullPlayer(): AudioPlayerActivity {
        val app = RuntimeEnvironment.getApplication()
        com.vk.bridges.AudioBridge.getInstance().openPlayer(app)
        val intent = shadowOf(app).nextStartedActivity
        assertNotNull(intent)
        val activity = Robolectric.buildActivity(AudioPlayerActivity::class.java, intent.setClass(app, AudioPlayerActivity::class.java))
            .also { controllers += it }.setup().get()
        // The player's pages are made when its pager is laid out.
        layOut(activity)
        return activity
    }

    /** Lays out [activity]'s window (or [view]) as a 1080x1920 screen, with the looper idle before and after. */
    private fun layOut(activity: AudioPlayerActivity) = layOut(activity.window.decorView)

    private fun layOut(view: View) {
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The row at [position] of [list], laid out and bound to the episode [title]. A page answered after a
     * layout (the empty one past the last) lays the list out anew at its window's size, where the row may not fit.
     */
    private fun rowAt(list: RecyclerView, position: Int, title: String): View {
        idleUntil {
            layOut(list.apply { scrollToPosition(position) })
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.audio_title)?.text?.toString() == title
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun findRecycler(view: View): RecyclerView {
        if (view is RecyclerView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                runCatching { return findRecycler(view.getChildAt(i)) }
            }
        }
        throw NoSuchElementException("no list in the sheet")
    }
}
