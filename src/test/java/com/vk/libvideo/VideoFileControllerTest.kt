package com.vk.libvideo

import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.libvideo.y.VideoEventBus
import com.vk.libvideo.y.VideoEvents
import com.vk.libvideo.y.VideoLikedEvent
import com.vk.libvideo.y.VideoAddedEvent
import com.vtosters.stubs.StubServer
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
        subscription.dispose()
        controller.release(context)
    }
}
