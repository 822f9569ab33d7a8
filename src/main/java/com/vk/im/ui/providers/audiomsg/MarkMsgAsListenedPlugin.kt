/*
 * Marks an audio message as listened once it has been playing for delayMs of real time, or when it
 * plays to completion before that. The class registers itself as a player listener. Progress
 * callbacks start and check a timer, and the other playback callbacks clear it. startTimeMs and
 * marked hold the per-track state between callbacks.
 */
package com.vk.im.ui.providers.audiomsg

import android.os.SystemClock
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgPlayerPlugin
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.utils.BaseAudioMsgPlayerListener
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgMarkAsListenedViaBgCmd
import java.util.concurrent.TimeUnit

/**
 * Плагин для отметки сообщения как прослушанного спустя небольшое время
 */
internal class MarkMsgAsListenedPlugin(
    private val imEngine: ImEngine
) : BaseAudioMsgPlayerListener(), AudioMsgPlayerPlugin {

    companion object {
        private val TAG = MarkMsgAsListenedPlugin::class.java.simpleName
    }

    /**
     * Сколько прослушать аудио, чтоб пометить как прослушанное
     */
    private val delayMs: Long = TimeUnit.SECONDS.toMillis(1)

    /**
     * elapsedRealtime is monotonic, so changes to the wall clock cannot stretch or shrink the
     * listening delay.
     */
    private fun currentTimeMs(): Long =
        SystemClock.elapsedRealtime()

    /**
     * Время начала прослушивания текущего трека.
     * Если < 0, значит не происходит прослушивание.
     */
    private var startTimeMs: Long = -1

    /**
     * Признак, помечено ли текущее аудио как прослушанное
     */
    private var marked: Boolean = false

    /**
     * Covers tracks that complete before the progress timer fires. A track already marked by
     * progress is not submitted a second time. The state is then cleared for the next track.
     */
    private fun onTrackStopped(track: AudioMsgTrack) {
        if (!marked) {
            markAsListened(track)
        }

        startTimeMs = -1
        marked = false
    }

    private fun reset() {
        startTimeMs = -1
        marked = false
    }

    /**
     * The timer starts at the first progress callback after a reset, not at play start. For
     * example, a first callback at t=5000 stores startTimeMs=5000, and a callback at t=6000 gives
     * 1000 >= delayMs and submits. After that, marked stops further submissions.
     */
    private fun onTrackProgress(track: AudioMsgTrack) {
        if (startTimeMs < 0) {
            startTimeMs = currentTimeMs()
            marked = false
        }

        if (!marked && currentTimeMs() - startTimeMs >= delayMs) {
            markAsListened(track)
            marked = true
        }

    }

    private fun markAsListened(track: AudioMsgTrack) {
        val cmd = MsgMarkAsListenedViaBgCmd(track.msgId, TAG)
        imEngine.submit(cmd)
    }


    /**
     * Without this registration none of the listener callbacks below are delivered.
     */
    override fun onAfterInit(player: AudioMsgPlayer) {
        player.addListener(this)
    }

    override fun onTrackPlayStarted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
        reset()
    }

    override fun onTrackPlayProgressChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, progress: Float) {
        onTrackProgress(track)
    }

    override fun onError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, throwable: Throwable) {
        reset()
    }

    /**
     * Pausing discards the elapsed time, so after a resume the full delayMs must pass again from
     * the next progress callback.
     */
    override fun onTrackPlayPaused(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
        reset()
    }

    override fun onTrackPlayStopped(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
        reset()
    }

    override fun onTrackPlayCompleted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
        onTrackStopped(track)
    }

    override fun onTrackChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
        reset()
    }
}
