package com.vk.libvideo.live

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.bridges.VideoBridge
import com.vk.dto.common.VideoFile
import com.vk.dto.user.UserProfile
import com.vk.dto.video.VideoOwner
import com.vk.libvideo.R
import com.vk.libvideo.dialogs.LiveVideoDialog
import com.vk.libvideo.live.views.liveswipe.LiveSwipeView
import com.vk.libvideo.live.views.recommended.f.RecommendedElement
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    /** The live OWNER_ID_ID opened from the app and over while it opens: its end screen, once it shows. */
    private fun endScreenOf(owner: Int, id: Int): View {
        server = ApiStandIn.startForApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = VideoGetById.create(owner, id, null).executeSync()
        // the broadcaster stops while the viewer opens the live: its stream ends, the video is a live no more
        synchronized(server.state) { server.state.videos["${owner}_$id"]!!.addProperty("live", 0) }
        VideoBridge.get().openVideo(activity, video, "feed")
        dialog = ShadowDialog.getLatestDialog() as LiveVideoDialog
        val swipe = dialog!!.findViewById<LiveSwipeView>(R.id.drag_view)
        // the clock runs: the live plays what is left of its stream (its playlist ends) to its end
        runUntil { swipe.currentLiveView?.findViewById<View>(R.id.live_end) != null }
        return swipe.currentLiveView!!.findViewById(R.id.live_end)
    }

    private fun runUntil(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    @Test
    fun theEndScreenShowsAfterTheLiveEnds() {
        val end = endScreenOf(-2, 3)
        val live = dialog!!.findViewById<LiveSwipeView>(R.id.drag_view).currentLiveView!!
        // the owner (the community), and the live stopped
        assertEquals("Music Club", end.findViewById<TextView>(R.id.live_end_name).text.toString())
        assertFalse(live.presenter.autoPlay.isPlaying)
    }

    @Test
    fun theEndScreenListsTheOtherLives() {
        val end = endScreenOf(-2, 3)
        val recommended = end.findViewById<ViewGroup>(R.id.live_end_recommended)
        val list = recommended.getChildAt(0) as RecyclerView
        // the lives going on come in: Oleg's street piano is listed, laid out on the screen, and neither a
        // progress nor the error shows
        fun tiles() = end.rootView.let {
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 1920)
            (0 until list.childCount).associateBy { list.getChildAt(it).findViewById<TextView>(R.id.liveRecommendedName).text.toString() }
        }
        runUntil { "Oleg Smirnov" in tiles() }
        assertEquals(listOf(View.GONE, View.GONE), (1..2).map { recommended.getChildAt(it).visibility })
        // a tap on it turns the screen to that live, which plays
        list.getChildAt(tiles().getValue("Oleg Smirnov")).findViewById<View>(R.id.liveRecommendedTop).performClick()
        val swipe = dialog!!.findViewById<LiveSwipeView>(R.id.drag_view)
        fun playing() = swipe.currentLiveView?.presenter?.autoPlay?.takeIf { it.isPlaying }?.getVideoFile()?.title
        runUntil { playing() == "Street piano live" }
        assertEquals("Street piano live", playing())
    }

    @Test
    fun aTileWithoutItsOwnersProfileNamesTheVideosOwner() {
        server = ApiStandIn.start()
        fun live(owner: Int, name: String) = VideoFile(JSONObject().put("owner_id", owner).put("id", 1).put("owner_name", name)).let { VideoOwner(it, 1, owner) }
        val tile = RecommendedElement(RuntimeEnvironment.getApplication())
        tile.setModel(live(102, "Oleg Smirnov").apply { user = UserProfile().apply { fullName = "Oleg Smirnov" } })
        // the tile taken again for a live whose owner came without a profile: the video's owner name
        tile.setModel(live(101, "Maria Sokolova"))
        assertEquals("Maria Sokolova", tile.findViewById<TextView>(R.id.liveRecommendedName).text.toString())
    }
}
