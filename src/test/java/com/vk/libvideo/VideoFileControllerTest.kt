package com.vk.libvideo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.libvideo.y.VideoEventBus
import com.vk.libvideo.y.VideoEvents
import com.vk.libvideo.y.VideoLikedEvent
import com.vk.libvideo.y.VideoAddedEvent
import com.vk.bridges.AuthBridge
import com.vk.dto.common.VideoFile
import com.vk.media.player.PlayerAnalytics
import com.vk.media.player.VideoHelper
import com.vtosters.stubs.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Liking and adding a video of the stand-in through the video's controller. */
@RunWith(RobolectricTestRunner::class)
class VideoFileControllerTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Advances the main looper's clock 10 ms at a time and sleeps 5 ms of real time between steps,
     * for up to 30 seconds of wall time. It returns silently on timeout, so the assertion that
     * follows is what fails.
     */
    private fun runUntil(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun likesAndAddsAVideo() {
        val context = RuntimeEnvironment.getApplication()
        val controller = VideoFileController(VideoGetById.create(-1, 1, null).executeSync(), "feed", "feed")
        val events = ArrayList<VideoEvents>()
        val subscription = VideoEventBus.getEvents().subscribe { events.add(it) }
        val addedStates = ArrayList<Boolean>()
        val analytics = VideoHelper.analytics
        VideoHelper.analytics = object : PlayerAnalytics.Listener {
            override fun onAddedStateChanged(video: androidx.core.util.Pair<Int, Int>, added: Boolean) { addedStates += added }
        }

        // The liked flag flips at once, but the count is checked only after a VideoLikedEvent
        // arrives on the bus.
        controller.toggleLike(context)
        assertTrue(controller.video.liked)
        runUntil { events.any { it is VideoLikedEvent } }
        assertEquals(1, controller.video.likesCount)

        controller.addVideo(context)
        assertTrue(controller.isRequestPending())
        runUntil { !controller.isRequestPending() }
        assertTrue(controller.video.added)
        assertTrue(events.any { it is VideoAddedEvent })

        val again = VideoGetById.create(-1, 1, null).executeSync()
        assertTrue(again.liked)
        assertEquals(1, again.likesCount)
        assertTrue(again.added)

        // deleting takes it out of the user's videos again
        controller.deleteVideo(context)
        runUntil { !controller.isRequestPending() }
        assertFalse(VideoGetById.create(-1, 1, null).executeSync().added)
        // The saved listener is restored before the last check, so if that check fails the
        // original listener is still in place.
        VideoHelper.analytics = analytics
        // the analytics hear of the add, then of the removal
        assertEquals(listOf(true, false), addedStates)
        subscription.dispose()
        controller.release(context)
    }

    @Test
    fun qualityChoicesAndOwnVideos() {
        val context = RuntimeEnvironment.getApplication()
        val json = JSONObject().put("owner_id", 101).put("id", 7).put("files", JSONObject()
            .put("hls", "h").put("mp4_240", "a").put("mp4_480", "b").put("mp4_720", "c").put("mp4_1080", "d"))
        // auto first, then the video's levels from the best down, none above the device's level
        val device = VideoUtils.playerType
        // With a device level of 4, for example, the filter keeps 4 and 2, and the expected list
        // is [-2, 4, 2].
        assertEquals(listOf(-2) + listOf(6, 5, 4, 2).filter { it <= device }, VideoFileController(VideoFile(json), "", "").getActionIds())
        // a video served in its base quality only offers 240p alone
        val base = VideoFile(JSONObject(json.toString()).put("base_quality_only", 1))
        assertEquals(listOf(2), VideoFileController(base, "", "").getActionIds())

        // the user's own video is not added to his videos
        val own = VideoFile(JSONObject(json.toString()).put("owner_id", AuthBridge.get().getUserId()))
        val controller = VideoFileController(own, "", "")
        controller.addVideo(context)
        // No request starts for the user's own video, so nothing is pending straight after
        // addVideo.
        assertFalse(controller.isRequestPending())
        controller.release(context)
    }

    @Test
    fun theMovedBroadcastNamesTheAlbumsAddedAndLeft() {
        val context = RuntimeEnvironment.getApplication()
        val got = ArrayList<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { got += intent }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter("com.vkontakte.android.VIDEO_MOVED"))
        // moved out of album 1 into albums 2 and 3
        VideoUtils.sendVideoMovedBroadcast(context, VideoFile(JSONObject().put("owner_id", 101).put("id", 7)), 2, listOf(1), listOf(2, 3))
        // LocalBroadcastManager hands the intent to receivers through the main looper, so the
        // looper must be idled before the receiver is removed and got is read.
        shadowOf(Looper.getMainLooper()).idle()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        // single() also fails if the broadcast arrived more than once or not at all.
        assertEquals(listOf(2, 3), got.single().getIntArrayExtra("add")!!.toList())
        assertEquals(listOf(1), got.single().getIntArrayExtra("remove")!!.toList())
    }
}
