/*
 * record creates the file, starts MediaRecorder and returns a SingleSubject that stop later
 * completes. Between the two, the main-thread sampler adds a loudness value every 100 ms. stop
 * ends the recorder, builds the wave form from those samples and emits one Result, deleting the
 * file when the record was cancelled or empty. recorder and result are the shared state: a
 * non-null recorder means recording, and each is cleared before its work is done, so a second stop
 * does nothing.
 */
package com.vk.audio

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.vk.core.util.AppContextHolder
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Records a voice message with the device's MediaRecorder (AAC in an MPEG-4 file under the cache's
 * `audio_msg` folder), one at a time. While it records, the loudness is sampled for the wave form.
 * The record ends with [stop] or [cancel]; [record]'s result tells what was recorded and what the
 * user wants done with it.
 */
class AudioRecorder {

    /** What a record ended with. */
    class Result(
        val file: File,
        val durationMs: Long,
        val waveForm: ByteArray,
        /** Dropped: nothing is to be kept. */
        val isCancelled: Boolean,
        /** To be sent at once (else it is kept for the user to listen to first). */
        val isSend: Boolean,
        /** Sent with the recording panel's animation (the user ended it). */
        val isSendAnimated: Boolean
    ) {
        val path: String get() = file.absolutePath
    }

    /**
     * Bound to the main looper, so sampler always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var result: SingleSubject<Result>? = null
    private var file: File? = null
    private var startTime = 0L
    private val samples = ArrayList<Int>()

    val isRecording: Boolean get() = recorder != null

    private val sampler = object : Runnable {
        override fun run() {
            // Stops rescheduling itself once stop has cleared recorder.
            val recorder = recorder ?: return
            samples.add(amplitude(recorder))
            handler.postDelayed(this, SAMPLE_MS)
        }
    }

    /** Starts recording into the file named by [id]; a record still running is dropped first. */
    fun record(id: String): Single<Result> {
        // The previous record's Single completes as cancelled before the new record starts.
        if (isRecording) cancel()
        val subject = SingleSubject.create<Result>()
        result = subject
        val dir = File(AppContextHolder.context.cacheDir, DIR).apply { mkdirs() }
        // The record's file, made now (the recorder writes it as it goes).
        val out = File(dir, "$id.m4a").apply { delete(); createNewFile() }
        file = out
        samples.clear()
        val mr = MediaRecorder()
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC)
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mr.setAudioSamplingRate(16000)
            mr.setAudioEncodingBitRate(32000)
            mr.setOutputFile(out.absolutePath)
            mr.prepare()
            mr.start()
        } catch (e: Exception) {
            // On any setup failure the recorder is released and the subject is dropped. The caller
            // gets an error Single instead, and isRecording stays false.
            mr.release()
            result = null
            return Single.error(e)
        }
        // Set only after start succeeded, so isRecording is never true for a recorder that failed
        // to start.
        recorder = mr
        startTime = SystemClock.uptimeMillis()
        // The first sample is taken 100 ms after the start.
        handler.postDelayed(sampler, SAMPLE_MS)
        return subject
    }

    /**
     * Ends the record. [cancel] drops it; else it is sent, unless [keep] asks to keep it for the
     * user to listen to first. [byUser]: the user ended it (not the screen going away).
     */
    fun stop(cancel: Boolean, byUser: Boolean, keep: Boolean) {
        val mr = recorder ?: return
        // Cleared first, so a second stop and the sampler both see no recorder.
        recorder = null
        handler.removeCallbacks(sampler)
        // The length is measured in uptime milliseconds from the start to this call.
        val duration = SystemClock.uptimeMillis() - startTime
        var cancelled = cancel
        try {
            mr.stop()
        } catch (e: RuntimeException) {
            // stopped before any sound was taken: nothing was recorded
            cancelled = true
        }
        // Released in every case, including when stop threw.
        mr.release()
        val out = file!!
        // Without a waiting subject, the file is left alone and nothing is emitted.
        val subject = result ?: return
        result = null
        if (cancelled) out.delete()
        // With cancel set, the result is cancelled and not sent. With keep set, it is neither
        // cancelled nor sent. Otherwise it is sent, and animated only when byUser is true.
        subject.onSuccess(Result(out, duration, waveForm(), cancelled, !cancelled && !keep, !cancelled && !keep && byUser))
    }

    /**
     * With cancel true, keep and byUser have no effect on the flags.
     */
    fun cancel() = stop(cancel = true, byUser = true, keep = false)

    /** The loudness, 0..31, every [interval] while recording. */
    fun observeAmplitude(interval: Long, unit: TimeUnit): Observable<Int> =
        Observable.interval(interval, unit)
            .map { recorder?.let { amplitude(it) } ?: 0 }

    /** The samples taken, squeezed into at most [WAVE_SIZE] values of 0..31. */
    private fun waveForm(): ByteArray {
        if (samples.isEmpty()) return ByteArray(0)
        // Fewer than 128 samples keep one value each; more samples are split into 128 runs.
        val size = minOf(samples.size, WAVE_SIZE)
        return ByteArray(size) { i ->
            val from = i * samples.size / size
            // Example: with 300 samples, run i spans i*300/128 up to (i+1)*300/128, so run 0
            // covers samples 0 and 1 and keeps the larger. The from+1 floor makes every run hold
            // at least one sample.
            val to = maxOf(from + 1, (i + 1) * samples.size / size)
            // The values are 0..31, so toByte keeps them unchanged.
            samples.subList(from, to).maxOrNull()!!.toByte()
        }
    }

    private fun amplitude(mr: MediaRecorder): Int = try {
        // Integer scaling: a peak of 32767 gives 31, 16384 gives 15, and 1000 gives 0.
        mr.maxAmplitude * 31 / 32767
    } catch (e: IllegalStateException) {
        // A recorder in the wrong state reads as silence.
        0
    }

    companion object {
        /** The folder (in the cache) of the records. */
        const val DIR = "audio_msg"
        /**
         * The sampling period of the wave form.
         */
        private const val SAMPLE_MS = 100L
        /**
         * The upper bound on the wave form's length.
         */
        private const val WAVE_SIZE = 128
    }
}
