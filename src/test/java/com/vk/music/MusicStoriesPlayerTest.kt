/*
 * Drives MusicStoriesPlayer with a hand-made media player factory, so the test can push progress
 * directly. The test plays a window of the track and reports a position past the window's end. It
 * then checks the seeks the fake media player recorded and the last state the story player
 * emitted.
 */
package com.vk.music

import android.content.Context
import com.vk.core.util.AppContextHolder
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayState
import com.vk.music.stories.MusicStoriesPlayer
import com.vtosters.lite.audio.player.MediaPlayerHelperI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The story's music loops a window of its track: past the window's end it goes back to the start, or stops. */
@RunWith(RobolectricTestRunner::class)
class MusicStoriesPlayerTest {

    /**
     * The factory captures the listener that the story player passes in. It returns a helper whose
     * position, state and seek list are plain fields, so the test decides what the media player
     * reports.
     */
    private class WindowPlayer : MediaPlayerHelperI.Factory() {
        lateinit var listener: MediaPlayerHelperI.MediaPlayerHelperListener
        var position = 0
        val seeks = ArrayList<Int>()
        var state = PlayState.IDLE

        /**
         * Stores the listener and the helper for progressTo; only the last call's are kept.
         */
        override fun get(type: MediaPlayerHelperI.Type, context: Context, id: Int, listener: MediaPlayerHelperI.MediaPlayerHelperListener, progressIntervalMs: Long, cacheEnabled: Boolean): MediaPlayerHelperI {
            this.listener = listener
            helper = object : MediaPlayerHelperI {
                // A fixed length of 60000 ms for every track.
                override val duration = 60000L
                override fun getCurrentPosition() = position
                override fun getBufferedPercent() = 100
                override fun getState() = state
                // Playback starts at startFromMs and is PLAYING at once.
                override fun play(track: MusicTrack?, startFromMs: Int, url: String, launchContext: MusicPlaybackLaunchContext) { position = startFromMs; state = PlayState.PLAYING }
                override fun seekTo(positionMs: Int) { seeks.add(positionMs); position = positionMs }
                override fun setVolume(volume: Float) {}
                override fun setPlaybackSpeed(speed: Float) {}
                override fun pause() { state = PlayState.PAUSED }
                // Returns true and pauses only when playing; tryResume does the same for PAUSED.
                override fun tryPause() = (state == PlayState.PLAYING).also { if (it) state = PlayState.PAUSED }
                override fun tryResume() = (state == PlayState.PAUSED).also { if (it) state = PlayState.PLAYING }
                override fun stop() { state = PlayState.STOPPED }
                override fun release() { state = PlayState.IDLE }
            }
            return helper
        }

        lateinit var helper: MediaPlayerHelperI

        /**
         * Sets the position first, then reports it through the captured listener as a progress
         * callback.
         */
        fun progressTo(ms: Int) {
            position = ms
            listener.onProgress(helper, ms)
        }
    }

    @Test
    fun windowLoopsBackToItsStartOrStopsWithoutLoop() {
        val media = WindowPlayer()
        val player = MusicStoriesPlayer(AppContextHolder.context, mediaPlayerFactory = media)
        val states = ArrayList<MusicStoriesPlayer.State>()
        // Every emitted state is recorded; only the last one is checked.
        player.stateObservable.subscribe { states.add(it) }

        // Window 10000 to 15000 ms with loop on: progress at 16000 passes the end, so the one seek
        // recorded is back to 10000.
        player.play("/music/story.mp3", 10000, 15000, loop = true)
        media.progressTo(16000)
        assertEquals(listOf(10000), media.seeks)
        assertEquals(MusicStoriesPlayer.State.Seeking, states.last())

        // Window 20000 to 25000 ms with loop off. After progress at 26000, the check expects two
        // more seeks, to 20000 and then to 0, with Stopped as the last state.
        player.setPlaybackWindow(20000, 25000, false)
        media.progressTo(26000)
        assertEquals(listOf(10000, 20000, 0), media.seeks)
        assertEquals(MusicStoriesPlayer.State.Stopped, states.last())
    }
}
