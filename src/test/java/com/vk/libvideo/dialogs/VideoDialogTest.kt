package com.vk.libvideo.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.api.base.ApiRequest
import com.vk.api.video.VideoGetById
import com.vk.bridges.VideoBridge
import com.vk.libvideo.R
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.ui.VideoSeekView
import com.vk.libvideo.ui.VideoView
import com.vk.media.player.video.VideoFileSource
import com.vk.media.player.video.view.VideoTextureView
import com.vk.mediastore.MediaStorage
import com.vk.newsfeed.NewsfeedFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.ui.holder.video.VideoSimpleHolder
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A video opened from a post of the feed tab in the full-screen player, run from the player's own controls and menus. */
@RunWith(RobolectricTestRunner::class)
class VideoDialogTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    /** The player's video cache lives for the process: what this test played goes (see README). */
    @After
    fun stop() {
        server.stop()
        MediaStorage.getVideoCache().clear()
    }

    private fun runUntil(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    private fun views(view: View): Sequence<View> =
        if (view is ViewGroup) sequenceOf(view) + (0 until view.childCount).asSequence().flatMap { views(view.getChildAt(it)) } else sequenceOf(view)

    /** Taps the row of the sheet shown last that shows the text. */
    private fun tapRow(text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        var row: View? = views(sheet.window!!.decorView).first { it is TextView && it.text.toString() == text }
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user's post of the stand-in's video, shown in the feed tab: the app and the video's row. */
    private fun feedWithVideo(): Pair<MainActivity, VideoSimpleHolder> {
        ApiStandIn.bindSyncService()
        object : ApiRequest<Int>("wall.post") {
            override fun parse(response: JSONObject) = response.getJSONObject("response").getInt("post_id")
        }.param("attachments", "video-1_1").executeSync()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.feed_tab }
        val feed = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as NewsfeedFragment
        fun row() = views(feed.requireView()).filterIsInstance<RecyclerView>()
            .flatMap { list -> views(list).mapNotNull { list.findContainingViewHolder(it) } }.filterIsInstance<VideoSimpleHolder>().firstOrNull()
        // the feed's rows above the post (the poll, "What's new?") may leave the video's row below the screen: scrolled to it
        runUntil {
            views(feed.requireView()).filterIsInstance<RecyclerView>().firstOrNull()?.scrollBy(0, 100)
            row() != null
        }
        return activity to row()!!
    }

    @Test
    fun playsPausesSeeksAndChangesQualityAndSpeedFromTheControls() {
        val (activity, row) = feedWithVideo()

        // the stand-in's clip is short and its sound plays out at once under the test's clock: it is paused
        // before the main thread hears from the player again
        val video = VideoGetById.create(-1, 1, null).executeSync()
        row.itemView.performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is VideoDialog && dialog.isShowing)
        val autoPlay = AutoPlayInstanceHolder.instance.obtainAutoPlay(video)
        val playButton = dialog.findViewById<TextView>(R.id.video_play_button)
        assertTrue(autoPlay.isPlaying())
        assertTrue(autoPlay.getPlayer()!!.player!!.playWhenReady)
        assertEquals(activity.getString(R.string.video_action_pause), playButton.text)

        playButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(autoPlay.isPaused())
        assertFalse(autoPlay.getPlayer()!!.isPlaying())
        assertEquals(activity.getString(R.string.video_action_play), playButton.text)

        val seekBar = views(dialog.window!!.decorView).filterIsInstance<SeekBar>().first()
        seekBar.progress = 1500
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals(1500, autoPlay.getPosition())

        dialog.findViewById<View>(R.id.video_settings).performClick()
        // the device's level allows up to 360p: the menu offers 360p and 240p
        tapRow(activity.getString(R.string.video_playback_quality))
        tapRow(activity.getString(R.string.video_quality_360))
        val source = autoPlay.getPlayer()!!.getSource() as VideoFileSource
        assertEquals("http://${server.address()}/video/-1_1_360", source.url)
        assertEquals(1500L, source.launchTime)
        assertTrue(autoPlay.isPaused())

        dialog.findViewById<View>(R.id.video_settings).performClick()
        tapRow(activity.getString(R.string.video_playback_speed))
        tapRow(activity.getString(R.string.video_playback_speed_150))
        assertEquals(1.5f, autoPlay.getPlayer()!!.player!!.playbackParameters.speed)

        // a like and an add from the toolbar reach the stand-in
        dialog.findViewById<View>(R.id.like).performClick()
        assertTrue(autoPlay.getVideoFile().liked)
        runUntil { VideoGetById.create(-1, 1, null).executeSync().liked }
        assertEquals(1, VideoGetById.create(-1, 1, null).executeSync().likesCount)

        dialog.findViewById<View>(R.id.add).performClick()
        runUntil { dialog.findViewById<View>(R.id.add).isSelected }
        assertTrue(dialog.findViewById<View>(R.id.add).isSelected)
        assertTrue(VideoGetById.create(-1, 1, null).executeSync().added)

        // played on from there, the clip of the stand-in goes on past the point it was sought to
        playButton.performClick()
        assertTrue(autoPlay.isPlaying())
        runUntil { autoPlay.isFinished() || autoPlay.getPosition() > 1500 }
        assertTrue(autoPlay.isFinished() || autoPlay.getPosition() > 1500)

        val surface = views(dialog.window!!.decorView).filterIsInstance<VideoTextureView>().first { autoPlay.isAttachedTo(it) }
        dialog.findViewById<View>(R.id.cancel).performClick()
        runUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        // the player lets the video go (the feed's row may take it again)
        assertFalse(autoPlay.isAttachedTo(surface))
        autoPlay.release()
    }

    /**
     * The stand-in's video OWNER_ID_ID opened in the player from the app, as a video comes that lacks its owner's name
     * (the player then fetches it anew), laid out; its autoplay.
     */
    private fun open(activity: MainActivity, owner: Int, id: Int): Pair<VideoDialog, VideoAutoPlay> {
        val video = VideoGetById.create(owner, id, null).executeSync().apply { ownerName = null }
        VideoBridge.get().openVideo(activity, video, "feed")
        val dialog = ShadowDialog.getLatestDialog() as VideoDialog
        layOut(dialog)
        return dialog to AutoPlayInstanceHolder.instance.obtainAutoPlay(video)
    }

    private fun layOut(dialog: Dialog) {
        shadowOf(Looper.getMainLooper()).idle()
        val decor = dialog.window!!.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    private fun close(dialog: VideoDialog, autoPlay: VideoAutoPlay) {
        dialog.findViewById<View>(R.id.cancel).performClick()
        runUntil { !dialog.isShowing }
        autoPlay.release()
    }

    @Test
    fun theTimesFollowThePositionAndTheLength() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((owner, id) in listOf(-1 to 1, 101 to 2)) {
            val (dialog, autoPlay) = open(activity, owner, id)
            val seek = views(dialog.window!!.decorView).filterIsInstance<VideoSeekView>().first()
            val elapsed = seek.findViewById<TextView>(R.id.time1)
            val left = seek.findViewById<TextView>(R.id.time2)
            // the bar's buttons each show their own picture, none a white square
            val pictures = listOf(R.id.resize, R.id.settings, R.id.fullscreen).map { seek.findViewById<ImageView>(it).drawable as GradientDrawable }
            assertEquals(3, pictures.map { it.color!!.defaultColor }.filter { it != Color.WHITE }.toSet().size)
            // the stand-in's clip lasts 5 s: the player learns it as it plays, and the times show it (in seconds)
            runUntil { autoPlay.getDuration() == 5000 && elapsed.text.isNotEmpty() }
            seek.seekBar.progress = 2500
            shadowOf(seek.seekBar).onSeekBarChangeListener.onStopTrackingTouch(seek.seekBar)
            assertEquals("0:02", elapsed.text.toString())
            assertEquals("-0:03", left.text.toString())
            // a seek past the end shows the end: all of it played, nothing left
            autoPlay.seekTo(60000)
            assertEquals("0:05", elapsed.text.toString())
            assertEquals("0:00", left.text.toString())
            close(dialog, autoPlay)
        }
    }

    /** A video paused part-way and opened again: its bar and times show where it stands, not its start. */
    @Test
    fun aVideoPausedPartWayOpensAgainAtItsPosition() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = VideoGetById.create(-1, 1, null).executeSync()
        val autoPlay = AutoPlayInstanceHolder.instance.obtainAutoPlay(video)
        VideoBridge.get().openVideo(activity, video, "feed")
        val dialog = ShadowDialog.getLatestDialog() as VideoDialog
        // paused at once (the clip's sound plays out at once under the test's clock), then sought on the bar
        dialog.findViewById<View>(R.id.video_play_button).performClick()
        val bar = views(dialog.window!!.decorView).filterIsInstance<VideoSeekView>().first().seekBar
        bar.progress = 2500
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        dialog.findViewById<View>(R.id.cancel).performClick()
        runUntil { !dialog.isShowing }
        // opened again: the bar as bound, before the player has told the main thread anything new
        VideoBridge.get().openVideo(activity, video, "feed")
        val again = ShadowDialog.getLatestDialog() as VideoDialog
        val seek = views(again.window!!.decorView).filterIsInstance<VideoSeekView>().first()
        val shown = seek.seekBar.progress to seek.findViewById<TextView>(R.id.time1).text.toString()
        close(again, autoPlay)
        assertEquals(2500 to "0:02", shown)
    }

    @Test
    fun atTheEndOnlyReplayShowsAndReplayPlaysAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (dialog, autoPlay) = open(activity, 101, 2)
        val videoView = views(dialog.window!!.decorView).filterIsInstance<VideoView>().first()
        runUntil { autoPlay.isFinished() }
        // laid out at the end: the replay offer in the middle, the play button not under it
        layOut(dialog)
        assertEquals(View.VISIBLE, videoView.endView.visibility)
        assertEquals(View.GONE, videoView.playButton.visibility)
        videoView.endView.performClick()
        // the video plays again, with the play button (now Pause) back in its place, to its end once more
        assertTrue(autoPlay.isPlaying())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(videoView.endView.visibility, videoView.playButton.visibility))
        runUntil { autoPlay.isFinished() }
        assertTrue(autoPlay.isFinished())
        close(dialog, autoPlay)
    }

    /** A video played to its end is kept in the player's video cache, where the next play of it reads it. */
    @Test
    fun aVideoPlayedTwiceIsReadFromTheCacheTheSecondTime() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = VideoGetById.create(-1, 1, null).executeSync()
        val (dialog, autoPlay) = open(activity, -1, 1)
        runUntil { autoPlay.isFinished() }
        close(dialog, autoPlay)
        // with the stand-in gone, the video plays again whole from the cache, once sought past its end
        server.stop()
        VideoBridge.get().openVideo(activity, video, "feed")
        val again = ShadowDialog.getLatestDialog() as VideoDialog
        runUntil { autoPlay.getDuration() == 5000 || autoPlay.isError() }
        autoPlay.seekTo(60000)
        runUntil { autoPlay.isFinished() || autoPlay.isError() }
        val finished = autoPlay.isFinished()
        close(again, autoPlay)
        assertTrue(finished)
    }

    /** The video cache emptied (MediaStorage.clearAll) while the app keeps a video's player: opened again, the video plays on it to its end. */
    @Test
    fun aPlayerKeptOverTheCachesClearingPlaysAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (dialog, autoPlay) = open(activity, -1, 1)
        runUntil { autoPlay.isFinished() }
        dialog.findViewById<View>(R.id.cancel).performClick()
        runUntil { !dialog.isShowing }
        MediaStorage.clearAll()
        val (again, _) = open(activity, -1, 1)
        runUntil { autoPlay.isFinished() || autoPlay.isError() }
        val finished = autoPlay.isFinished()
        close(again, autoPlay)
        assertTrue(finished)
    }

    @Test
    fun moreOffersRemoveOnceTheVideoIsAdded() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((owner, id) in listOf(-1 to 1, 101 to 2)) {
            val (dialog, autoPlay) = open(activity, owner, id)
            val videoView = views(dialog.window!!.decorView).filterIsInstance<VideoView>().first()
            // the player has fetched the video anew (a new copy of it)
            runUntil { videoView.videoFileController!!.video.ownerName != null }
            dialog.findViewById<View>(R.id.add).performClick()
            runUntil { dialog.findViewById<View>(R.id.add).isSelected }
            dialog.findViewById<View>(R.id.more).performClick()
            tapRow(activity.getString(R.string.video_action_remove))
            runUntil { !VideoGetById.create(owner, id, null).executeSync().added }
            assertFalse(VideoGetById.create(owner, id, null).executeSync().added)
            close(dialog, autoPlay)
        }
    }
}
