/*
 * Checks PlayerFactory's shared pool of video players, keyed by video id. It covers which player
 * prepare hands out when the pool is full, what a reclaimed player resets, and how the app going
 * to the background releases the pool. The factory is one instance for the whole process, so each
 * test empties it first and removes the five ids afterwards. The background test swaps RxJava's
 * computation scheduler for a TestScheduler so that time moves only when the test advances it.
 */
package com.vk.media.player

import android.app.Activity
import android.net.Uri
import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.core.concurrent.VkExecutors
import com.vk.media.player.video.ExoVideoSource
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerFactoryTest {

    /**
     * One instance shared by every test in the process.
     */
    private val factory = PlayerFactory.instance
    private val ids = listOf("a", "b", "c", "d", "e")

    /**
     * Two sources built from the same id compare equal in the assertion below.
     */
    private fun source(id: String) = ExoVideoSource(id, Uri.parse("file:///videos/$id.mp4"), 0, 0, 0)

    /**
     * Returns null when no player can be had for the video.
     */
    private fun prepare(id: String) = factory.preparePoolPlayer(id, source(id), null, false)

    /** Other tests leave their videos' players in the app's pool. */
    @Before
    fun emptyPool() = factory.releaseAllPlayers()

    @After
    fun releasePool() = ids.forEach { factory.removePlayer(it) }

    @Test
    fun aFullPoolHandsTheOldestIdlePlayerToANewVideo() {
        // a plays while b and c stay idle, so b is the oldest player that is not playing.
        val a = prepare("a")!!
        val b = prepare("b")!!
        val c = prepare("c")!!
        a.play()
        var bLetGo = false
        b.setDetachCallback { bLetGo = true }

        // three players at most: the fourth video takes the oldest one that is not playing, and its video is told
        val d = prepare("d")!!
        // The same object comes back carrying d's source, and b's detach callback has run.
        assertSame(b, d)
        assertTrue(bLetGo)
        assertNull(factory.getPlayer("b"))
        assertSame(a, factory.getPlayer("a"))
        assertEquals(source("d"), d.getSource())

        // asking again for the same video keeps its player as it is
        d.setMuted(false)
        assertSame(d, prepare("d"))
        assertFalse(d.isMuted())

        // when all of them play, a new video gets none
        c.play()
        d.play()
        // With a, c and d all playing, no idle player is left for e.
        assertNull(prepare("e"))
    }

    @Test
    fun aClaimedPlayerStartsTheNewVideoMutedAtNormalSpeed() {
        val a = prepare("a")!!
        // a is the oldest idle player when d arrives, even after being unmuted and set to 2x
        // speed.
        a.setMuted(false)
        a.setPlaybackSpeed(2f)
        prepare("b")
        prepare("c")

        val d = prepare("d")!!
        assertSame(a, d)
        assertEquals(true, d.isMuted())
        assertEquals(1f, d.getPlaybackSpeed())
    }

    /** The app in the background for 10 s lets the pooled players go; back in the foreground sooner, it keeps them. */
    @Test
    fun theBackgroundReleasesThePoolAfterTenSeconds() {
        val time = TestScheduler()
        // Every use of the computation scheduler now goes through time, which stands still until
        // it is advanced.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        try {
            ApiStandIn.bindSyncService()
            val a = prepare("a")!!
            val activity = Robolectric.buildActivity(Activity::class.java).setup()
            fun after(seconds: Long) {
                VkExecutors.backgroundExecutor().submit {}.get() // the timer is set there
                time.advanceTimeBy(seconds, TimeUnit.SECONDS)
                shadowOf(Looper.getMainLooper()).idle()
            }
            activity.stop()
            // Back after 9 s, short of the 10 s mark, so the pool is kept; a further 10 s in the
            // foreground still leaves a in place.
            after(9)
            activity.restart()
            after(10)
            assertSame(a, factory.getPlayer("a"))
            activity.stop()
            // A full 10 s in the background releases a.
            after(10)
            assertNull(factory.getPlayer("a"))
        } finally {
            // Restores the default scheduler even when an assertion fails, so other tests run on
            // real time.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }
}
