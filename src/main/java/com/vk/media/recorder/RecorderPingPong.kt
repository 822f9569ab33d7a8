/*
 * Records a short looping clip. While recording, frames go to the encoder of a PingPongDecoder,
 * thinned to roughly one every 50 ms. After a normal stop, the decoder plays the clip back as a
 * loop. configure prepares the decoder, start hands it the output, and processFrame encodes frames
 * and drives onTick, which stops recording once the max duration is reached. The state goes from
 * IDLE to PREPARED to RECORDING, returns to PREPARED on every stop and returns to IDLE on reset.
 */
package com.vk.media.recorder

import lib.media.core.MediaUtils
import common.media.util.decoder.PingPongDecoder
import lib.media.utils.frame.Frame
import com.vk.media.gles.EglBase

class RecorderPingPong : RecorderSurfaceBase() {

    private val decoder = PingPongDecoder()
    private var lastFrameTime = 0L

    init {
        super.setMaxDuration(VIDEO_PING_PONG_MAX_DURATION_MS)
    }

    override fun configure(config: MediaUtils.RecorderConfig) {
        super.configure(config)
        decoder.encoder().configure(config)
        prepare()
    }

    override fun processFrame(frame: Frame?, eglBase: EglBase?) {
        if (!decoder.isBusy() && state != RecorderBase.State.IDLE && frame != null && isRecording) {
            onFrameRecorded()
            state = RecorderBase.State.RECORDING

            // Изменяем таймкоды в видео
            val nowTime = System.nanoTime()
            // Frames are dropped until 50 ms have passed since lastFrameTime. For example, with
            // lastFrameTime at 0 ms, a frame at 60 ms leaves 10 ms of excess and moves
            // lastFrameTime to 70 ms, so a frame at 100 ms is dropped because 100 - 70 - 50 is
            // below zero.
            val calculated = nowTime - lastFrameTime - VIDEO_PING_PONG_AVG_FRAME_TIME_NS
            if (calculated >= 0) {
                lastFrameTime = if (lastFrameTime == 0L) nowTime else nowTime + calculated
                decoder.encoder().encode(frame)
            }

            // При вызове onTick таймкод должен быть оригинальный, а не просчитанный
            onTick(nowTime)
        }
    }

    override fun onTick(nowTime: Long): Boolean {
        val tick = super.onTick(nowTime)
        // When the base tick fails, listeners are told first, then stop() ends the recording and
        // may start loop playback.
        if (!tick) {
            notifyMaxDurationReached()
            stop()
            return false
        }
        return true
    }

    override fun isLooping(): Boolean {
        return true
    }

    override fun getRecordingType(): RecordingType? {
        return RecordingType.LOOP
    }

    override fun setMaxDuration(maxDuration: Int) {
        // Only the 1000 ms default is kept; any other value becomes 2000 ms.
        super.setMaxDuration(if (maxDuration == VIDEO_PING_PONG_DEFAULT_MAX_DURATION_MS) maxDuration else VIDEO_PING_PONG_MAX_DURATION_MS)
    }

    override fun prepare(): Boolean {
        if (state == State.PREPARED && decoder.isPrepared()) {
            return true
        }
        state = State.IDLE
        // PREPARED is set and announced only if the decoder prepares, but the base result is
        // returned either way.
        if (decoder.prepare(config.format())) {
            state = State.PREPARED
            notifyPrepared()
        }
        return super.prepare()
    }

    override fun reset() {
        stop()
        state = State.IDLE
        decoder.release()
    }

    override fun start(): Boolean {
        // isRecording is cleared so that processFrame ignores frames until decoder.start succeeds.
        isRecording = false
        prepare()
        isRecording = decoder.start(output)
        return isRecording
    }

    override fun stop() {
        finishRecording(false)
    }

    override fun stopImmediately() {
        finishRecording(true)
    }

    private fun finishRecording(immediately: Boolean) {
        val duration = duration
        super.stop()
        // isRecording is read before it is cleared, so the loop only plays if recording was
        // actually active.
        val isPassed = isRecording
        isRecording = false
        lastFrameTime = 0L
        // With zero duration, the encoder is not finished and no loop plays.
        if (duration != 0L) {
            super.setMaxDuration(VIDEO_PING_PONG_MAX_DURATION_MS)
            decoder.encoder().finish()
            // Loop playback needs a normal stop, an idle decoder, a state other than IDLE and at
            // least 1000 ms of footage.
            if (!immediately && isPassed && !decoder.isBusy() && state != State.IDLE && duration >= MIN_LOOP_DURATION_MS) {
                decoder.playLoop(RecorderBase.LoopCallback(this))
            }
        }
        state = State.PREPARED
    }

    companion object {
        private const val VIDEO_PING_PONG_MAX_DURATION_MS = 2000
        private const val VIDEO_PING_PONG_DEFAULT_MAX_DURATION_MS = 1000
        private const val VIDEO_PING_PONG_AVG_FRAME_TIME_NS = 50000000L
        private const val MIN_LOOP_DURATION_MS = 1000L
    }
}
