package com.vk.music

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import com.vk.dto.music.MusicDynamicRestriction
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.model.PlayerCore
import com.vk.music.model.PlayerModelImpl
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerTrack
import com.vk.music.restriction.MusicRestrictionManager
import com.vk.music.restriction.i.MusicRestrictionModelImpl
import com.vtosters.lite.audio.player.MediaPlayerHelperI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.DataOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerModelTest {

    /** The app's player model on a player of its own, so that no state passes between the tests. */
    private val model = PlayerModelImpl(PlayerCore())
    private val shown = ArrayList<String>()
    /** The App's own, given back after the test (the App sets them once a process). */
    private val appRestrictions = Music.Dependencies.musicRestrictionModel to Music.Dependencies.musicRestrictionManager

    @After
    fun restore() {
        Music.Dependencies.musicRestrictionModel.stop()
        // The test's models follow the app's state for the rest of the run: not counting, they cancelled a later test's background-time notification.
        ApiStandIn.removeAppStateListeners { it is MusicRestrictionModelImpl && it !== appRestrictions.first }
        Music.Dependencies.musicRestrictionModel = appRestrictions.first
        Music.Dependencies.musicRestrictionManager = appRestrictions.second
    }

    init {
        Music.Dependencies.musicRestrictionModel = MusicRestrictionModelImpl()
        Music.Dependencies.musicRestrictionManager = object : MusicRestrictionManager {
            override fun showLaunchRestriction(launchContext: MusicPlaybackLaunchContext?) { shown.add("launch") }
            override fun showRestrictionPopup(restriction: MusicDynamicRestriction, dismissListener: DialogInterface.OnDismissListener?) {}
            override fun dismissRestriction() {}
            override fun hasRestriction() = false
            override fun showDeviceRestriction(deviceName: String?) {}
            override fun showSourceRestriction(sourceName: String, music: MusicPlaybackLaunchContext) {}
            override fun showTrackRestriction(musicTrack: MusicTrack) { shown.add("track ${musicTrack.id}") }
        }
    }

    /** A silent 16-bit mono WAV of the given length, for the player to play. */
    private fun wav(seconds: Int): String {
        val file = File(AppContextHolder.context.cacheDir, "silence$seconds.wav")
        val data = 8000 * 2 * seconds
        DataOutputStream(file.outputStream()).use { out ->
            fun le32(v: Int) = out.writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            out.writeBytes("RIFF"); le32(36 + data); out.writeBytes("WAVEfmt ")
            le32(16); le16(1); le16(1); le32(8000); le32(16000); le16(2); le16(16)
            out.writeBytes("data"); le32(data); out.write(ByteArray(data))
        }
        return Uri.fromFile(file).toString()
    }

    /** Lets the player's own thread and the main looper run until the condition holds. */
    private fun runUntil(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < until) {
            if (condition()) return
            Thread.sleep(2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    private fun tracks(vararg restricted: Int) = (1..4).map { i ->
        MusicTrack().apply { id = i; ownerId = 1; title = "Track $i"; url = wav(60); if (i in restricted) contentRestricted = 1 }
    }

    @Test
    fun playPauseSkipSeek() {
        val list = tracks()
        model.playTrack(list[1], list, MusicPlaybackLaunchContext.NONE)
        assertEquals(list[1], model.currentTrack)
        assertEquals(PlayState.PLAYING, model.playState)
        model.pausePlayback()
        assertEquals(PlayState.PAUSED, model.playState)
        model.togglePlayPause()
        assertEquals(PlayState.PLAYING, model.playState)
        model.next()
        assertEquals(list[2], model.currentTrack)
        runUntil { model.duration > 0 }
        model.seekToPercent(50) // the seek bar: half-way
        runUntil { model.position >= 30000 }
        assertTrue(model.position >= 30000)
        model.next()
        model.next()
        assertEquals(PlayState.STOPPED, model.playState) // end of the queue without looping
    }

    @Test
    fun loopListWrapsAndShuffleKeepsCurrentFirst() {
        val list = tracks()
        model.playTrack(list[3], list, MusicPlaybackLaunchContext.NONE)
        model.toggleRepeat()
        assertEquals(LoopMode.LIST, model.loopMode)
        assertEquals(list[0], model.nextTrack)
        model.next()
        assertEquals(list[0], model.currentTrack)

        model.toggleShuffle()
        assertEquals(0, model.currentIndex)
        assertEquals(list.toSet(), model.queue.map { it.musicTrack }.toSet())
        model.toggleShuffle()
        assertEquals(list, model.queue.map { it.musicTrack })
        assertEquals(list[0], model.currentTrack)
    }

    @Test
    fun restrictedTracksAreSkippedAndReported() {
        val list = tracks(2, 3)
        model.playTrack(list[0], list, MusicPlaybackLaunchContext.NONE)
        model.next()
        assertEquals(list[3], model.currentTrack)
        model.playTrack(list[1], list, MusicPlaybackLaunchContext.NONE)
        assertNotEquals(PlayState.PLAYING, model.playState)
        assertEquals(listOf("track 2"), shown)
    }

    @Test
    fun backgroundLimitPausesPlaybackUntilRefreshed() {
        Music.Dependencies.musicRestrictionModel = MusicRestrictionModelImpl(2000L)
        val model = PlayerModelImpl(PlayerCore(SilentPlayer))
        val list = tracks()
        model.playTrack(list[0], list, MusicPlaybackLaunchContext.NONE)
        model.onStart()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(PlayState.PAUSED, model.playState)
        model.resumePlayback()
        assertEquals(listOf("launch"), shown)
        Music.Dependencies.musicRestrictionModel.refresh()
        model.resumePlayback()
        assertEquals(PlayState.PLAYING, model.playState)
    }

    /** After the queue has played to its end, Play (a tap on its track) plays the track again, and so does another track. */
    @Test
    fun playsAgainAfterItsQueueEnded() {
        // Robolectric's audio track takes a sound at once: each track plays to its end as soon as it is loaded.
        val written = java.util.concurrent.atomic.AtomicInteger()
        // Only this player's sound: a player left by an earlier test of the run may still write to an audio track of its own.
        val earlier = Thread.getAllStackTraces().keys
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener { _, data, _ -> if (Thread.currentThread() !in earlier) written.addAndGet(data.size) }
        val list = (1..2).map { i -> MusicTrack().apply { id = i; ownerId = 1; title = "Track $i"; url = wav(1) } }
        model.playTrack(list[1], list, MusicPlaybackLaunchContext.NONE)
        runUntil { model.playState == PlayState.STOPPED }
        assertEquals(PlayState.STOPPED, model.playState)
        val once = written.get()
        assertTrue(once > 0)
        model.resumePlayback()
        runUntil { written.get() >= 2 * once && model.playState == PlayState.STOPPED }
        assertEquals(2 * once, written.get())
        model.playTrack(list[0], list, MusicPlaybackLaunchContext.NONE)
        runUntil { written.get() >= 4 * once && model.playState == PlayState.STOPPED }
        assertEquals(4 * once, written.get())
    }

    /** A queue's track written and read back (as a saved queue is restored) is the same track at the same place. */
    @Test
    fun queueTrackReadsBackAsWritten() {
        val track = PlayerTrack(2, MusicTrack().apply { id = 7; ownerId = 1; title = "Track 7" })
        val back = Serializer.unmarshall<PlayerTrack>(Serializer.marshall(track), PlayerTrack::class.java.classLoader)
        assertEquals(track, back)
        assertEquals("Track 7", back.musicTrack?.title)
    }

    /** A media player that plays nothing, so that only the limit decides when playback pauses. */
    private object SilentPlayer : MediaPlayerHelperI.Factory() {
        override fun get(type: MediaPlayerHelperI.Type, context: Context, id: Int, listener: MediaPlayerHelperI.MediaPlayerHelperListener, progressIntervalMs: Long, cacheEnabled: Boolean) =
            object : MediaPlayerHelperI {
                private var state = PlayState.IDLE
                override val duration = 60000L
                override fun getCurrentPosition() = 0
                override fun getBufferedPercent() = 0
                override fun getState() = state
                override fun play(track: MusicTrack?, startFromMs: Int, url: String, launchContext: MusicPlaybackLaunchContext) { state = PlayState.PLAYING }
                override fun seekTo(positionMs: Int) {}
                override fun setVolume(volume: Float) {}
                override fun setPlaybackSpeed(speed: Float) {}
                override fun pause() { tryPause() }
                override fun tryPause() = (state == PlayState.PLAYING).also { if (it) state = PlayState.PAUSED }
                override fun tryResume() = (state == PlayState.PAUSED).also { if (it) state = PlayState.PLAYING }
                override fun stop() { state = PlayState.STOPPED }
                override fun release() { state = PlayState.IDLE }
            }
    }
}
