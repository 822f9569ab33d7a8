package com.vk.libvideo.live

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.bridges.VideoBridge
import com.vk.libvideo.R
import com.vk.libvideo.dialogs.LiveVideoDialog
import com.vk.libvideo.live.views.liveswipe.LiveSwipeView
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The live's end screen covers the live once it is over: its stream ends and the server no longer has it live. */
@RunWith(RobolectricTestRunner::class)
class LiveEndTest {
    private lateinit var server: StubServer
    private var dialog: LiveVideoDialog? = null

    @After
    fun stop() {
        dialog?.let {
            it.findViewById<LiveSwipeView>(R.id.drag_view).currentLiveView?.presenter?.autoPlay?.release()
            if (it.isShowing) it.dismissWithoutAnimation()
        }
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    @Test
    fun theEndScreenShowsAfterTheLiveEnds() {
        server = ApiStandIn.startForApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = VideoGetById.create(-2, 3, null).executeSync()
        // the broadcaster stops while the viewer opens the live: its stream ends, the video is a live no more
        synchronized(server.state) { server.state.videos["-2_3"]!!.addProperty("live", 0) }
        VideoBridge.get().openVideo(activity, video, "feed")
        dialog = ShadowDialog.getLatestDialog() as LiveVideoDialog
        val swipe = dialog!!.findViewById<LiveSwipeView>(R.id.drag_view)
        // the clock runs: the live plays what is left of its stream (its playlist ends) to its end
        val until = System.currentTimeMillis() + 30000
        while (swipe.currentLiveView?.findViewById<View>(R.id.live_end) == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        val live = swipe.currentLiveView!!
        val end = live.findViewById<View>(R.id.live_end)
        assertNotNull(end)
        // the owner (the community), and the live stopped
        assertEquals("Music Club", end.findViewById<TextView>(R.id.live_end_name).text.toString())
        assertFalse(live.presenter.autoPlay.isPlaying)
    }
}
