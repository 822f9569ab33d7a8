/*
 * Robolectric tests of the player's statistics and of the background listening time notification.
 * play() starts one locally built track from a stopped player with a cleared log. stats() then
 * reads the "stats " lines logged under the "music" tag. The notification test watches the
 * NotificationManager shadow as the activity goes to the background and comes back.
 */
package com.vk.music

import android.app.NotificationManager
import android.content.Context
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayState
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The player's statistics (MusicPlayerStats) and the background listening time's notification. */
@RunWith(RobolectricTestRunner::class)
class MusicPlaybackStatsTest {

    private lateinit var server: StubServer
    private val player get() = Music.Dependencies.playerModelFactory.createPlayerModel()

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        player.stop()
        server.stop()
    }

    /**
     * Stops the player and refreshes the restriction model, then plays a track built locally
     * (owner 101, id 3) as a one-track queue. It returns once the player reports PLAYING.
     */
    private fun play(): MusicTrack {
        player.stop()
        // A track left by an earlier test logs its own pause when stopped.
        ShadowLog.clear()
        Music.Dependencies.musicRestrictionModel.refresh()
        val track = MusicTrack().apply { id = 3; ownerId = 101; title = "Winter Song" }
        player.playTrack(track, listOf(track), MusicPlaybackLaunchContext.SEARCH)
        idleUntil { player.playState == PlayState.PLAYING }
        return track
    }

    /**
     * Messages under the "music" tag that start with "stats ", in logged order.
     */
    private fun stats() = ShadowLog.getLogsForTag("music").map { it.msg }.filter { it.startsWith("stats ") }

    @Test
    fun playAndPauseAreReportedWithTheirTrack() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        play()
        player.pausePlayback()
        // Keeps the first three words. For this track that gives "stats play 101_3", owner 101 and
        // id 3 joined by an underscore.
        val events = stats().map { it.split(" ").take(3).joinToString(" ") }
        assertEquals(listOf("stats play 101_3", "stats pause 101_3"), events.filter { it.contains("101_3") })
        // A remaining background limit line is logged along with the play and pause events.
        assertTrue(stats().any { it.startsWith("stats background_limit_remaining") })
    }

    @Test
    fun backgroundPlaybackShowsTheRemainingTimeUntilTheAppIsBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        play()
        // No notification while the activity is in front.
        assertNull(notifications.getNotification("remaining_background_time", 2))
        controller.pause().stop()
        val shown = notifications.getNotification("remaining_background_time", 2)
        // "android.text" is the standard notification extra key for its body text.
        assertEquals("Remaining background time", shown.extras.getCharSequence("android.text").toString())
        controller.start().resume()
        // The notification is removed once the activity resumes.
        assertNull(notifications.getNotification("remaining_background_time", 2))
    }
}
