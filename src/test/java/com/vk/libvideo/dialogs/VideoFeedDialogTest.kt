/*
 * Turns on the account's video_discover setting at the StubServer and lets the IM engine fetch the
 * account's info until VideoBridge reports discover on. A video opened then shows in
 * VideoFeedDialog, a vertical list of videos. The test waits for the list to hold two items and
 * for the first to play, scrolls the second to the top and checks that it becomes currentAutoPlay
 * and plays while the first stops. feed and plays record what the test opened, so stop can dismiss
 * and release them even after a failed check, and stop turns discover off again for later tests.
 */
package com.vk.libvideo.dialogs

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.bridges.VideoBridge
import com.vk.libvideo.R
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.ui.VideoListContainerView
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.account.AccountInfoGetCmd
import com.vk.im.engine.models.Source
import com.vk.mediastore.MediaStorage
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.Params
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** With the account's discover setting on (account.getInfo, read by the engine), a video opens at the top of the vertical feed, which loads more videos from the stand-in; a swipe plays the next. */
@RunWith(RobolectricTestRunner::class)
class VideoFeedDialogTest {
    private lateinit var server: StubServer
    /**
     * Null until the dialog opens, so stop still works when the test fails earlier.
     */
    private var feed: VideoFeedDialog? = null
    /**
     * Each autoplay the test used, released in stop.
     */
    private val plays = ArrayList<VideoAutoPlay>()

    @Before
    fun start() {
        server = ApiStandIn.start()
        // the account's setting "video_discover" turned on at the server; the engine reads the account's info and
        // the app hands the setting to the video part
        server.call("account.setInfo", Params(mutableMapOf("name" to "video_discover", "value" to "1"), 100))
        // Discover must start off, so turning on is caused by the engine's fetch below.
        assertFalse(VideoBridge.get().isDiscoverEnabled())
        ImEngineHolder.getInstance().submit(null, AccountInfoGetCmd(Source.NETWORK, true))
        // Waits until the fetched info has reached VideoBridge; without it, openVideo would not
        // show the feed.
        ApiStandIn.idleUntil { VideoBridge.get().isDiscoverEnabled() }
    }

    @After
    fun stop() {
        // the app lives on for the next tests: the feed is closed and its videos let go even when a check failed
        feed?.takeIf { it.isShowing }?.dismissWithoutAnimation()
        // Runs the work the dismissal posted before the autoplays are released.
        shadowOf(Looper.getMainLooper()).idle()
        plays.forEach { it.release() }
        VideoBridge.get().setDiscoverEnabled(false)
        server.stop()
        MediaStorage.getVideoCache().clear()
    }

    /**
     * Like the other tests' loops, but each pass moves the test clock 50 ms; it returns quietly on
     * timeout.
     */
    private fun runUntil(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    @Test
    fun opensTheFeedAndSwipesToTheNextVideo() {
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = VideoGetById.create(-1, 1, null).executeSync()

        VideoBridge.get().openVideo(activity, video, "feed")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is VideoFeedDialog && dialog.isShowing)
        dialog as VideoFeedDialog
        feed = dialog
        val list = dialog.findViewById<RecyclerView>(R.id.drag_view)

        // the opened video first, then the stand-in's other video that is not live (video.getDiscover)
        runUntil { (list.adapter?.itemCount ?: 0) == 2 && list.childCount == 2 }
        assertEquals(2, list.adapter!!.itemCount)
        // the stand-in's clips are short sounds that play out at once under the test's clock: a video that
        // played is playing or finished
        val played = { play: VideoAutoPlay? -> play != null && (play.isPlaying() || play.isFinished()) }
        val first = AutoPlayInstanceHolder.instance.obtainAutoPlay(video)
        plays += first
        runUntil { played(first) }
        assertTrue(played(first))

        // a swipe up brings the next video to the top (the feed also goes on to it by itself when the first
        // ends): it becomes the feed's video and plays, the first stops
        list.smoothScrollBy(0, list.findViewHolderForAdapterPosition(1)!!.itemView.top - list.paddingTop)
        // All three must hold: the dialog's current autoplay has changed, the new one has played,
        // and the smooth scroll has settled.
        runUntil { dialog.currentAutoPlay !== first && played(dialog.currentAutoPlay as VideoAutoPlay) && list.scrollState == RecyclerView.SCROLL_STATE_IDLE }
        val next = dialog.currentAutoPlay as VideoAutoPlay
        plays += next
        assertEquals("101_2", "${next.getVideoFile().ownerId}_${next.getVideoFile().videoId}")
        assertTrue(played(next))
        assertFalse(first.isPlaying())
        // The child 20 px below the top padding is the top row; it must show the autoplay that is
        // now current.
        val top = list.findChildViewUnder(0f, list.paddingTop + 20f) as VideoListContainerView
        assertTrue(top.item === next)

        dialog.cancel()
        // Cancelling may finish after a delay, so the loop waits for the dialog to hide.
        runUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
    }
}
