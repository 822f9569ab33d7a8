/*
 * Plays a generated WAV file through ExoVideoPlayerHolderNoGl and checks play, pause, seek and
 * playback speed. wav writes the file into a temporary folder. runUntil pumps the main looper in
 * 10 ms steps for up to 30 s while the player works, and a StateListener records the duration from
 * each position update.
 */
package com.vk.media.player

import android.net.Uri
import android.os.Looper
import com.vk.media.player.video.ExoVideoPlayerHolderNoGl
import com.vk.media.player.video.ExoVideoSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPlaybackTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** Two seconds of 8 kHz mono 16-bit PCM in a WAV file. */
    private fun wav(): File {
        // 8000 samples a second for two seconds; at two bytes each, the data is 32 000 bytes.
        val samples = 16000
        // A 44-byte header comes before the samples, and WAV stores its numbers little-endian.
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts everything after its own field: 36 more header bytes plus the data,
        // 36 + 32 000 = 32 036.
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        // The fmt chunk: size 16, PCM format 1, one channel, 8000 Hz, byte rate 8000 × 2 = 16 000,
        // block align 2, 16 bits per sample.
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(samples * 2)
        // A sine with amplitude 8000 and a step of 1/10 radian per sample gives a tone of about
        // 8000 / (2π × 10) ≈ 127 Hz, well inside the 16-bit range.
        for (i in 0 until samples) buffer.putShort((Math.sin(i / 10.0) * 8000).toInt().toShort())
        return folder.newFile("clip.wav").apply { writeBytes(buffer.array()) }
    }

    private fun runUntil(condition: () -> Boolean) {
        // Gives up after 30 s without failing, and leaves the report to the assertion that
        // follows.
        val until = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < until) {
            // idleFor moves the looper's clock on by 10 ms and runs whatever is due, while the
            // sleep gives the player's own threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun playsPausesAndSeeks() {
        val events = ArrayList<String>()
        val source = ExoVideoSource("clip", Uri.fromFile(wav()), 0, 0, 0)
        val player = ExoVideoPlayerHolderNoGl(RuntimeEnvironment.getApplication(), source)
        player.setStateListener(object : StateListener {
            override fun onPositionUpdate(player: ExoPlayerBase, position: Int, duration: Int) {
                events.add("position $duration")
            }
        })

        player.play()
        // 3 is ExoPlayer's STATE_READY.
        runUntil { player.player!!.playbackState == 3 }
        assertTrue(player.isPlaying())
        runUntil { events.isNotEmpty() }
        // The duration is in milliseconds: 16 000 samples at 8000 Hz is 2000.
        assertEquals("position 2000", events.first())

        player.pause()
        assertFalse(player.isPlaying())

        player.seekTo(1500)
        // The position reads 1500 straight after seekTo, without the looper being run.
        assertEquals(1500L, player.getPosition())
        player.setPlaybackSpeed(1.5f)
        assertEquals(1.5f, player.player!!.playbackParameters.speed)
        player.release()
    }
}
