/*
 * Checks that the app's shared player can play a track whose url is unset. The activity is set up
 * against a StubServer and the track is played. The test then waits until the player reaches
 * PLAYING and checks that the track has been given a non-empty url.
 */
package com.vk.music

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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicTrackAddressTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        server.stop()
    }

    /** A track given without its address gets it from the server (audio.getById) and plays. */
    @Test
    fun trackWithoutAddressGetsItFromTheServerAndPlays() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        // The app's one player outlives the App of an earlier test of the run: it starts stopped here.
        player.stop()
        // Only id, owner and title are set, so url stays null until the lookup fills it; the final
        // assertion depends on that.
        val track = MusicTrack().apply { id = 3; ownerId = 101; title = "Winter Song" }
        player.playTrack(track, listOf(track), MusicPlaybackLaunchContext.SEARCH)
        idleUntil { player.playState == PlayState.PLAYING }
        assertEquals(PlayState.PLAYING, player.playState)
        assertTrue(track.url!!.isNotEmpty())
    }
}
