/*
 * Plays one audio URL for a music story, optionally inside a millisecond window that can loop, and
 * reports changes as a stream of State values. play and setPlaybackWindow store a PlaybackParams
 * and start the media player. The player's callbacks then loop, retry, stop or publish progress
 * based on those stored params. The class is also the audio focus listener: it pauses on focus
 * loss, resumes on gain and gives up focus whenever it stops.
 */
package com.vk.music.stories

import android.content.Context

import androidx.annotation.IntRange

import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import com.vk.music.player.PlayState
import com.vtosters.lite.audio.player.MediaPlayerHelperI
import com.vtosters.lite.audio.player.MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType
import com.vtosters.lite.audio.player.MusicPlayerAudioFocusManager

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import kotlin.math.max

class MusicStoriesPlayer(
    private val context: Context,
    private val audioFocusManager: MusicPlayerAudioFocusManager = MusicPlayerAudioFocusManager(),
    mediaPlayerFactory: MediaPlayerHelperI.Factory = MediaPlayerHelperI.Factory.INSTANCE
) : MusicPlayerAudioFocusManager.Listener {

    constructor(context: Context) : this(context, MusicPlayerAudioFocusManager(), MediaPlayerHelperI.Factory.INSTANCE)

    companion object {
        private const val MAX_RETRY_COUNT = 3
    }

    /**
     * Emitted on stateObservable. Progress and Seeking never come from the state getter, which
     * maps just four player states.
     */
    sealed class State {
        object Idle : State()
        object Playing : State()
        object Paused : State()
        object Stopped : State()
        class Progress(val fraction: Float) : State()
        object Seeking : State()
    }

    /**
     * The last requested playback. A stopAtMs of zero or less means no end bound, and startFromMs
     * is where loops and retries restart.
     */
    private data class PlaybackParams(
        val url: String,
        val startFromMs: Int,
        val stopAtMs: Int,
        val isLoopEnabled: Boolean
    )

    /**
     * A PublishSubject keeps no history, so a new subscriber sees only later events; read state
     * for the current one.
     */
    private val stateSubject = PublishSubject.create<State>()

    private var playbackParams: PlaybackParams? = null

    private val playerType = MediaPlayerHelperI.Type.exoPlayerCached
    private var retryCount = 0
    /**
     * Set when an error ends playback, so the next resume() restarts from the saved params instead
     * of resuming the failed player.
     */
    private var resumePending = false

    private val listener = object : LoggingListener() {
        override fun onCompleted(helper: MediaPlayerHelperI) {
            super.onCompleted(helper)
            val params = playbackParams
            if (params != null && params.isLoopEnabled) {
                startPlayback(params)
            } else {
                stop()
            }
        }

        // Retries only when looping, and at most MAX_RETRY_COUNT times in a row, because each
        // onProgress tick resets retryCount. For example, three errors with no progress between
        // them cause three restarts, and a fourth error stops playback and sets resumePending.
        override fun onError(helper: MediaPlayerHelperI, errorType: ErrorType?) {
            super.onError(helper, errorType)
            val params = playbackParams
            MusicLogger.error("onError", "errorType:", errorType.toString(), "retries", retryCount, "Current params=", params.toString())
            if (params != null && params.isLoopEnabled && retryCount < MAX_RETRY_COUNT) {
                retryCount++
                startPlayback(params)
            } else {
                stop()
                resumePending = true
                retryCount = 0
            }
        }

        override fun onProgress(helper: MediaPlayerHelperI, progressInMs: Int) {
            super.onProgress(helper, progressInMs)
            val params = playbackParams
            if (params != null) {
                if (!seekToBoundsIfPastEnd(params)) {
                    val progressFraction = when {
                        // Guards against division by zero. For example, 15000 ms into a 60000 ms
                        // track gives 0.25, measured against the whole track rather than the
                        // window.
                        helper.duration == 0L -> 0f
                        else -> (progressInMs.toFloat() / helper.duration.toFloat())
                    }
                    stateSubject.onNext(State.Progress(progressFraction))
                }
                retryCount = 0
            }
        }
    }

    /**
     * Must stay below listener: properties initialize in declaration order, and listener is passed
     * in here.
     */
    private val mediaPlayer: MediaPlayerHelperI = mediaPlayerFactory.get(playerType, context, 0, listener, 50L, false)

    init {
        audioFocusManager.setListener(this)
    }

    /**
     * Returns true when playback ran past stopAtMs and the position was moved. When looping it
     * goes back to startFromMs and emits Seeking; otherwise it goes to 0 and stops. The caller
     * then skips that progress event.
     */
    private fun seekToBoundsIfPastEnd(params: PlaybackParams): Boolean {
        return if (params.stopAtMs > 0 && mediaPlayer.getCurrentPosition() > params.stopAtMs) {
            if (params.isLoopEnabled) {
                mediaPlayer.seekTo(params.startFromMs)
                stateSubject.onNext(State.Seeking)
            } else {
                mediaPlayer.seekTo(0)
                stop()
            }
            true } else false
    }

    private fun startPlayback(params: PlaybackParams) {
        playbackParams = params
        mediaPlayer.play(null, params.startFromMs, params.url, MusicPlaybackLaunchContext.NONE)
        stateSubject.onNext(State.Playing)
    }

    private fun requestAudioFocus() {
        MusicLogger.d()
        audioFocusManager.requestFocus(context)
    }

    val stateObservable: Observable<State>
        get() = stateSubject

    override fun setVolume(volume: Float) {
        mediaPlayer.setVolume(volume)
    }

    fun setPlaybackWindow(
        @IntRange(from = 0L) boundsFromMs: Int,
        boundsToMs: Int,
        loopEnabled: Boolean
    ) {
        MusicLogger.d("boundsFromMs:", boundsFromMs, "boundsToMs:", boundsToMs, "size:", (boundsToMs - boundsFromMs) / 1000, "loop:", loopEnabled, "state:", state)
        // Rejects a reversed or empty window and a negative start. For example, from=5000, to=3000
        // throws, while from=5000, to=-1 passes because a non-positive end means no end bound.
        require(!(boundsToMs > 0 && boundsFromMs >= boundsToMs || boundsFromMs < 0)) {
            "Invalid window bounds from=$boundsFromMs to=$boundsToMs"
        }
        val params = playbackParams
        // Does nothing before the first play(), since the URL comes from the stored params.
        if (params != null) {
            val url = params.url
            val state = state
            val overwritingParams = PlaybackParams(
                url = url,
                startFromMs = boundsFromMs,
                stopAtMs = boundsToMs,
                isLoopEnabled = loopEnabled
            )
            // A playing or paused player only seeks to the new start, resuming if paused; idle or
            // stopped playback is restarted with the new window.
            if (state == State.Playing || state == State.Paused) {
                playbackParams = overwritingParams
                mediaPlayer.seekTo(overwritingParams.startFromMs)
                if (State.Paused == state) {
                    resume()
                }
            } else {
                startPlayback(overwritingParams)
            }
        }
    }

    fun play(
        url: String,
        @IntRange(from = 0L) boundsFromMs: Int = 0,
        boundsToMs: Int = -1,
        loop: Boolean = true
    ) {
        MusicLogger.d("url:", url, "boundsFromMs:", boundsFromMs, "boundsToMs:", boundsToMs, "loop:", loop)
        requestAudioFocus()
        // URLs starting with http are converted through the cached player type; other strings are
        // used as they are. A negative start is clamped to 0 below.
        val playerUrl = when {
            url.startsWith("http") -> playerType.getPlayerUrl(null, url)
            else -> url
        }
        val params = PlaybackParams(
            url = playerUrl,
            startFromMs = max(0, boundsFromMs),
            stopAtMs = boundsToMs,
            isLoopEnabled = loop
        )
        startPlayback(params)
    }

    override fun onAudioFocusGained(isTransient: Boolean): Boolean {
        return resume()
    }

    override fun pauseForFocusLoss(isTransient: Boolean, canDuck: Boolean): Boolean {
        MusicLogger.d()
        val paused = mediaPlayer.tryPause()
        if (paused) {
            stateSubject.onNext(State.Paused)
        }
        return paused
    }

    val state: State
        get() = when (mediaPlayer.getState()) {
            PlayState.IDLE -> State.Idle
            PlayState.STOPPED -> State.Stopped
            PlayState.PLAYING -> State.Playing
            PlayState.PAUSED -> State.Paused
        }

    fun pause() {
        MusicLogger.d()
        mediaPlayer.pause()
        stateSubject.onNext(State.Paused)
    }

    override fun resume(): Boolean {
        MusicLogger.d()
        // After a failed playback, the player is restarted from the saved params, skipping the
        // focus request and tryResume below.
        if (resumePending) {
            val retryParams = playbackParams
            if (retryParams != null) {
                this.startPlayback(retryParams)
                resumePending = false
                return true
            }
        }
        requestAudioFocus()
        val resumed = mediaPlayer.tryResume()
        if (resumed) {
            stateSubject.onNext(State.Playing)
        }
        return resumed
    }

    fun stop() {
        MusicLogger.d()
        // Focus is given up on every stop, including stops triggered by completion, errors and
        // passing the window end.
        audioFocusManager.abandonFocus(context)
        mediaPlayer.stop()
        stateSubject.onNext(State.Stopped)
    }
}
