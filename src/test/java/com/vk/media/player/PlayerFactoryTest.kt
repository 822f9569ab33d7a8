package com.vk.media.player

import android.net.Uri
import com.vk.media.player.video.ExoVideoSource
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerFactoryTest {

    private val factory = PlayerFactory.instance
    private val ids = listOf("a", "b", "c", "d", "e")

    private fun source(id: String) = ExoVideoSource(id, Uri.parse("file:///videos/$id.mp4"), 0, 0, 0)

    private fun prepare(id: String) = factory.preparePoolPlayer(id, source(id), null, false)

    /** Other tests leave their videos' players in the app's pool. */
    @Before
    fun emptyPool() = factory.releaseAllPlayers()

    @After
    fun releasePool() = ids.forEach { factory.removePlayer(it) }

    @Test
    fun aFullPoolHandsTheOldestIdlePlayerToANewVideo() {
        val a = prepare("a")!!
        val b = prepare("b")!!
        val c = prepare("c")!!
        a.play()

        // three players at most: the fourth video takes the oldest one that is not playing
        val d = prepare("d")!!
        assertSame(b, d)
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
        assertNull(prepare("e"))
    }

    @Test
    fun aClaimedPlayerStartsTheNewVideoMutedAtNormalSpeed() {
        val a = prepare("a")!!
        a.setMuted(false)
        a.setPlaybackSpeed(2f)
        prepare("b")
        prepare("c")

        val d = prepare("d")!!
        assertSame(a, d)
        assertEquals(true, d.isMuted())
        assertEquals(1f, d.getPlaybackSpeed())
    }
}
