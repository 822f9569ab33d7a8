/*
 * Plays video -1_1 from the StubServer through the app's autoplay objects. One test drives start,
 * pause, seek, quality and speed. The other checks that AutoPlayInstanceHolder returns one
 * VideoAutoPlay per video, updating its VideoFile, and that starting a second video stops the
 * first. view() binds the sync service and shows each VideoTextureView in a resumed activity. stop
 * clears the shared video cache after stopping the server.
 */
package com.vk.libvideo

import android.app.Activity
import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.media.player.video.VideoFileSource
import com.vk.media.player.video.view.VideoTextureView
import com.vk.mediastore.MediaStorage
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A video of the stand-in played through its autoplay object. */
@RunWith(RobolectricTestRunner::class)
class VideoStandInTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    /** The player's video cache lives for the process: what this test played goes (see README). */
    @After
    fun stop() {
        server.stop()
        MediaStorage.getVideoCache().clear()
    }

    private fun runUntil(condition: () -> Boolean) {
        // The deadline is 30 s of wall time; on timeout runUntil returns without failing, leaving
        // the check to the next assertion.
        val until = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /** A view in a shown activity: the app is in the foreground, where the player pool keeps its players. */
    private fun view(): VideoTextureView {
        ApiStandIn.bindSyncService()
        // setup() takes the activity through create, start and resume, so it is showing when the
        // view is set as its content.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return VideoTextureView(activity).also { activity.setContentView(it) }
    }

    @Test
    fun playsPausesSeeksAndChangesQualityAndSpeed() {
        val video = VideoGetById.create(-1, 1, null).executeSync()
        assertEquals("City at night", video.title)
        val autoPlay = AutoPlayInstanceHolder.instance.obtainAutoPlay(video)

        autoPlay.startPlayback("feed", view(), AutoPlayConfig(fullscreen = true))
        // Waits until the wrapped player's playbackState reaches 3 before the playing check.
        runUntil { autoPlay.getPlayer()?.player?.playbackState == 3 }
        assertTrue(autoPlay.isPlaying())

        autoPlay.pause()
        assertTrue(autoPlay.isPaused())
        assertFalse(autoPlay.getPlayer()!!.isPlaying())

        autoPlay.seekTo(1500)
        // The seek is read back at once through getPosition.
        assertEquals(1500, autoPlay.getPosition())

        // Quality 5 swaps the source to the url ending in _720, and its launchTime keeps 1500, the
        // position sought above, so playback carries on from there.
        autoPlay.setQuality(5)
        val source = autoPlay.getPlayer()!!.getSource() as VideoFileSource
        assertEquals("http://${server.address()}/video/-1_1_720", source.url)
        assertEquals(1500L, source.launchTime)

        autoPlay.setSpeed(1.5f)
        assertEquals(1.5f, autoPlay.getPlayer()!!.player!!.playbackParameters.speed)
        autoPlay.release()
    }

    @Test
    fun oneAutoPlayPerVideoAndOnlyOnePlaysAtATime() {
        val holder = AutoPlayInstanceHolder.instance
        val first = holder.obtainAutoPlay(VideoGetById.create(-1, 1, null).executeSync())
        // A fresh fetch of the same video with a new title: obtainAutoPlay returns the first
        // object and hands it the new VideoFile.
        val again = VideoGetById.create(-1, 1, null).executeSync().apply { title = "renamed" }
        assertSame(first, holder.obtainAutoPlay(again))
        assertEquals("renamed", first.getVideoFile().title)

        // A different video, 101_2, gets its own VideoAutoPlay.
        val second: VideoAutoPlay = holder.obtainAutoPlay(VideoGetById.create(101, 2, null).executeSync())
        first.startPlayback("list", view(), AutoPlayConfig.DEFAULT)
        // Starting the second stops the first without marking it paused by the user.
        second.startPlayback("list", view(), AutoPlayConfig.DEFAULT)
        assertTrue(holder.isPlayingNow(second))
        assertTrue(second.isPlaying())
        assertFalse(first.isPlaying())
        assertFalse(first.isPausedByUser())
        first.release()
        second.release()
    }
}
