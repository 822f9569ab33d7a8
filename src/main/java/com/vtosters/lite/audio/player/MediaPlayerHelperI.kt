/*
 * Defines a media player contract and implements it on ExoPlayer. Factory always builds an
 * ExoMediaPlayerHelper, whatever type, id or cache flag it receives. The helper keeps its own
 * PlayState alongside ExoPlayer's: play and tryResume set PLAYING and start a repeating progress
 * tick on the main looper, while tryPause and stop move it away from PLAYING. ExoPlayer's listener
 * turns end of media and errors into onCompleted and onError. release must be the last call,
 * because it frees the ExoPlayer.
 */
package com.vtosters.lite.audio.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import com.vk.music.player.PlayState

/**
 * One media player: plays a URL from a start position and reports progress, completion and
 * errors to its listener. The implementation runs ExoPlayer.
 */
interface MediaPlayerHelperI {

    /**
     * getPlayerUrl returns the URL unchanged for both kinds and ignores the track.
     */
    enum class Type {
        exoPlayer,
        exoPlayerCached;

        /** The URL the player opens for a track's URL. */
        fun getPlayerUrl(track: MusicTrack?, url: String): String = url
    }

    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs.
     */
    interface MediaPlayerHelperListener {
        enum class ErrorType { network, source, unknown }

        fun onPrepared(helper: MediaPlayerHelperI) {}
        fun onCompleted(helper: MediaPlayerHelperI) {}
        fun onError(helper: MediaPlayerHelperI, errorType: ErrorType?) {}
        fun onProgress(helper: MediaPlayerHelperI, progressInMs: Int) {}
        fun onBufferingProgress(helper: MediaPlayerHelperI, percent: Int) {}
    }

    val duration: Long

    fun getCurrentPosition(): Int

    fun getBufferedPercent(): Int

    fun getState(): PlayState

    fun play(track: MusicTrack?, startFromMs: Int, url: String, launchContext: MusicPlaybackLaunchContext)

    fun seekTo(positionMs: Int)

    fun setVolume(volume: Float)

    fun setPlaybackSpeed(speed: Float)

    fun pause()

    /** Pauses if playing; true if it did. */
    fun tryPause(): Boolean

    /** Resumes if paused; true if it did. */
    fun tryResume(): Boolean

    fun stop()

    fun release()

    open class Factory {
        // type, id and cacheEnabled are ignored; only the context, listener and progress interval
        // reach the helper.
        open fun get(
            type: Type,
            context: Context,
            id: Int,
            listener: MediaPlayerHelperListener,
            progressIntervalMs: Long,
            cacheEnabled: Boolean
        ): MediaPlayerHelperI = ExoMediaPlayerHelper(context, listener, progressIntervalMs)

        companion object {
            @JvmField
            val INSTANCE = Factory()
        }
    }
}

/** MediaPlayerHelperI on ExoPlayer; its calls and callbacks run on the main thread. */
internal class ExoMediaPlayerHelper(
    context: Context,
    private val listener: MediaPlayerHelperI.MediaPlayerHelperListener,
    private val progressIntervalMs: Long
) : MediaPlayerHelperI {

    /**
     * Built on the application context, so the player keeps no reference to the caller's context.
     */
    private val player = SimpleExoPlayer.Builder(context.applicationContext).build()
    /**
     * The progress tick is posted to the main looper, so progress callbacks arrive on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var state = PlayState.IDLE

    /**
     * Reposts itself only while state is PLAYING, so pausing or stopping ends the loop at its next
     * run without removing the callback.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            if (state == PlayState.PLAYING) {
                listener.onProgress(this@ExoMediaPlayerHelper, getCurrentPosition())
                listener.onBufferingProgress(this@ExoMediaPlayerHelper, getBufferedPercent())
                // Example: with progressIntervalMs 500, the listener hears the position and buffer
                // level about twice a second.
                handler.postDelayed(this, progressIntervalMs)
            }
        }
    }

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // onPrepared fires every time ExoPlayer reaches READY, which can happen more
                    // than once, for example after rebuffering.
                    Player.STATE_READY -> listener.onPrepared(this@ExoMediaPlayerHelper)
                    // The PLAYING check, and the switch to STOPPED before the callback, keep
                    // onCompleted to one call for each playback.
                    Player.STATE_ENDED -> if (state == PlayState.PLAYING) {
                        state = PlayState.STOPPED
                        listener.onCompleted(this@ExoMediaPlayerHelper)
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                MusicLogger.e("player error", error)
                state = PlayState.STOPPED
                // Only source errors are told apart; every other ExoPlayer error is reported as
                // unknown, and the network type is never produced here.
                val type = if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType.source
                } else {
                    MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType.unknown
                }
                listener.onError(this@ExoMediaPlayerHelper, type)
            }
        })
    }

    /**
     * ExoPlayer reports a negative value while the duration is unknown; that value is clamped to
     * 0.
     */
    override val duration: Long
        get() = player.duration.coerceAtLeast(0L)

    override fun getCurrentPosition(): Int = player.currentPosition.toInt()

    override fun getBufferedPercent(): Int = player.bufferedPercentage

    override fun getState(): PlayState = state

    override fun play(track: MusicTrack?, startFromMs: Int, url: String, launchContext: MusicPlaybackLaunchContext) {
        // The start position travels with the media item, so playback begins there without a
        // separate seek.
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)), startFromMs.toLong())
        player.prepare()
        player.playWhenReady = true
        // State becomes PLAYING at once, before ExoPlayer is ready, so early ticks may report
        // position 0.
        setPlaying()
    }

    private fun setPlaying() {
        state = PlayState.PLAYING
        // Removing any pending tick first keeps a single tick loop running when play or resume is
        // called repeatedly.
        handler.removeCallbacks(progressTick)
        handler.postDelayed(progressTick, progressIntervalMs)
    }

    override fun seekTo(positionMs: Int) {
        player.seekTo(positionMs.toLong())
    }

    override fun setVolume(volume: Float) {
        player.volume = volume
    }

    override fun setPlaybackSpeed(speed: Float) {
        player.setPlaybackParameters(PlaybackParameters(speed))
    }

    /**
     * Same as tryPause with the result dropped; it does nothing unless playing.
     */
    override fun pause() {
        tryPause()
    }

    /**
     * Pauses only from PLAYING; the tick loop ends by itself at its next run.
     */
    override fun tryPause(): Boolean {
        if (state != PlayState.PLAYING) return false
        player.playWhenReady = false
        state = PlayState.PAUSED
        return true
    }

    /**
     * Resumes only from PAUSED; a stopped or idle player needs play instead.
     */
    override fun tryResume(): Boolean {
        if (state != PlayState.PAUSED) return false
        player.playWhenReady = true
        setPlaying()
        return true
    }

    /**
     * State becomes STOPPED whatever it was before, and the tick stops at its next run. tryResume
     * does nothing from this state.
     */
    override fun stop() {
        player.stop()
        state = PlayState.STOPPED
    }

    /**
     * The pending tick is removed before the player is released, so no tick runs against a
     * released player. A released ExoPlayer cannot be used again, so this helper cannot be reused
     * either.
     */
    override fun release() {
        handler.removeCallbacks(progressTick)
        player.release()
        state = PlayState.IDLE
    }
}
