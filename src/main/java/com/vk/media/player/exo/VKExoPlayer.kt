/*
 * Wraps an ExoPlayer and turns its analytics callbacks into calls on the stateListener of
 * playerBase: buffering start and end, first-ready display size, completion, errors, size changes
 * and the map of text tracks. A self-reposting Runnable on the given handler sends position and
 * buffer updates every tick while playback runs. Play and seek start that loop; pausePlayback,
 * cancelUpdates and stop remove it. The firstFrameRendered flag is set on the first ready state
 * and gates display-size reports. The Surface wrapping the current texture is owned here and
 * released when replaced.
 */
package com.vk.media.player.exo

import android.graphics.SurfaceTexture
import android.os.Handler
import android.text.TextUtils
import android.view.Surface

import androidx.core.util.Pair

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.LoadControl
import com.vk.log.L
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.k.PlayerUtils
import com.vk.media.player.video.ExoVideoSourceWithSubtitles
import com.vk.media.player.exo.ExoMediaEventsFactory.createPlayerErrorEvent
import com.vk.metrics.eventtracking.VkTracker

/**
 * Player built on the SimpleExoPlayer base with the given selector, load control and renderers, plus a
 * bandwidth meter built from the context; its callbacks run on the handler's looper, so the
 * handler must be the player's own thread.
 */
class VKExoPlayer(
    private val playerBase: ExoPlayerBase,
    private val trackSelector: DefaultTrackSelector,
    loadControl: LoadControl,
    private val adaptiveSelection: ExoAdaptiveVideoSelection.AdaptiveSelectionFactory,
    renderersFactory: RenderersFactory,
    private val handler: Handler
) : SimpleExoPlayer(
    SimpleExoPlayer.Builder(playerBase.context, renderersFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl)
        .setBandwidthMeter(DefaultBandwidthMeter.Builder(playerBase.context).build())
        .setLooper(handler.looper)
    ) {

    private val tag = "VKExoPlayer"

    /**
     * One shared Runnable instance lets removeCallbacks find and drop the pending post; a fresh
     * lambda on each schedule could never be cancelled.
     */
    private val timingRunnable = Runnable { updateTiming() }

    private val eventListener = PlayerEventListener()

    init {
        // Registered during construction so every later state change, error and track change
        // reaches the listener.
        addAnalyticsListener(eventListener)
    }

    /**
     * Owned wrapper around the last texture passed to setSurfaceTexture; it is released before a
     * new one is made.
     */
    private var surface: Surface? = null

    private var firstFrameRendered = false

    val isFirstFrameRendered: Boolean
        get() = firstFrameRendered

    val isEnded: Boolean
        get() = playbackState == 4

    val hasReadyVideoRenderer: Boolean
        get() {
            // Returns the readiness of the first renderer whose type is video. It returns false
            // when there is no such renderer or when reading the renderers, a type or a readiness
            // throws.
            try {
                val renderers = super.renderers
                for (renderer in renderers) {
                    try {
                        // 2 is the video track type
                        if (renderer.trackType == 2) {
                            return renderer.isReady
                        }
                    } catch (ignore: Throwable) {
                        return false
                    }

                }
            } catch (ignore: Throwable) {
            }

            return false
        }

    /**
     * True only while playWhenReady is set and the state is buffering or ready; a paused, idle or
     * ended player gives false.
     */
    val isPlayingOrBuffering: Boolean
        get() = playbackState == 3 && playWhenReady || playbackState == 2 && playWhenReady

    private fun scheduleTiming() {
        // Removing first keeps at most one tick pending, so calling play and then seek does not
        // double the update rate.
        removeCallback(timingRunnable)
        scheduleCallback(timingRunnable, TICK_INTERVAL)
    }

    private fun updateTiming() {
        // Skips reports while the length is unknown or zero; C.TIME_UNSET is negative, so it is
        // skipped too.
        if (duration > 0) {
            playerBase.stateListener?.onPositionUpdate(
                playerBase,
                currentPosition.toInt(),
                duration.toInt()
            )
            playerBase.stateListener?.onBufferingUpdate(
                playerBase,
                bufferedPercentage
            )
        }
        // Reposts unconditionally, so ticks keep coming every interval until something removes the
        // Runnable, even while nothing is reported.
        scheduleTiming()
    }

    private inner class PlayerEventListener : AnalyticsListener {
        /**
         * Deduplicates buffering events: repeated buffering states report one start, and an end is
         * reported only after a start.
         */
        private var buffering: Boolean = false

        private fun onBufferingStarted() {
            if (!buffering) {
                buffering = true
                playerBase.stateListener?.onBufferingStart(playerBase)
            }
        }

        private fun onBufferingEnded() {
            if (buffering) {
                buffering = false
                playerBase.stateListener?.onBufferingEnd(playerBase)
            }
        }

        private fun onReadyToPlay() {
            // Only the first ready state does work here; the flag is set before notifyVideoSize so
            // that method's own guard passes.
            if (!isFirstFrameRendered) {
                setFirstFrameRendered(true)
                notifyVideoSize()
            }
        }

        private fun onPlaybackEnded() {
            playerBase.stateListener?.onCompletion()
        }

        override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, state: Int) {
            // Playback states: 2 = buffering, 3 = ready, 4 = ended
            when (state) {
                2 -> onBufferingStarted()
                3 -> {
                    // Display size is reported before buffering end on each ready transition.
                    onReadyToPlay()
                    onBufferingEnded()
                }
                // Each entry into the ended state calls onCompletion; nothing here deduplicates
                // it.
                4 -> onPlaybackEnded()
            }
        }

        override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, value: Int) {
            // The discontinuity reason is forwarded as the raw int from the library.
            playerBase.stateListener?.onPlayerEvent(playerBase, value)
        }

        override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
            if (error != null) {
                // Stays -1 for source errors other than an invalid HTTP response code. For
                // example, a 404 raises InvalidResponseCodeException inside a source error and
                // gives code 2.
                var code = -1
                var isSavedDecoder = false
                // Error types: 0 = source, 1 = renderer, 2 = unexpected
                when (error.type) {
                    1 -> code = 1
                    0 -> if (error.sourceException is HttpDataSource.InvalidResponseCodeException) code = 2
                    2 -> {
                        code = 8
                        // True when the adaptive selection rejects the current video format; the
                        // result is stored in the shared decoderState.
                        isSavedDecoder = !adaptiveSelection.isFormatAllowed(videoFormat)
                        PlayerUtils.decoderState.update(isSavedDecoder)
                    }
                }

                playerBase.stateListener?.onError(playerBase, code)

                L.error(error)
                L.warn("onPlayerError " + toString() + " " + error.cause + " " + error.message)

                // Set only for renderer errors whose failing renderer is the video one (type 2).
                val isFallbackDecoder = error.type == 1
                        && this@VKExoPlayer.getRendererType(error.rendererIndex) == 2
                val event = createPlayerErrorEvent(error, isFallbackDecoder)
                // Nothing is tracked when the factory returns null.
                event?.let { VkTracker.trackEvent(it) }
            }
        }

        override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Cleared first so tracks from an earlier mapping do not linger. It is then rebuilt
            // with keys that are group indexes and values taken from each group's first format.
            playerBase.textTracks.clear()
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo
            if (mappedTrackInfo != null) {
                // Only the first text renderer is read, because the loop breaks after it.
                for (i in 0 until mappedTrackInfo.rendererCount) {
                    // 3 is the text track type
                    if (this@VKExoPlayer.getRendererType(i) == 3) {
                        val audioTracks = mappedTrackInfo.getTrackGroups(i)
                        for (j in 0 until audioTracks.length) {
                            val audioFormat = audioTracks.get(j).getFormat(0)
                            // Groups without a language are left out, so keys can be sparse, such
                            // as 0 and 2.
                            if (!TextUtils.isEmpty(audioFormat.language)) {
                                playerBase.textTracks.put(j, Pair.create(audioFormat.language, audioFormat.id))
                                // Auto-selects only while no text track is chosen. A source
                                // without subtitles gives a null name, and a non-empty language
                                // never equals null, so nothing is picked.
                                if (playerBase.selectedTextTrack == null) {
                                    val source = playerBase.videoSource
                                    val demuxedName = if (source is ExoVideoSourceWithSubtitles)
                                        source.subtitleLanguage
                                    else
                                        null

                                    if (TextUtils.equals(audioFormat.language, demuxedName)) {
                                        playerBase.selectTextTrack(j)
                                    }
                                }
                            }
                        }
                        break
                    }
                }
            }
        }

        override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            playerBase.stateListener?.onVideoSizeChanged(playerBase, width, height)
        }
    }

    fun notifyVideoSize() {
        // Does nothing until the first frame. For a 1920x1080 format rotated 90 degrees, it
        // reports 1080x1920. Rotations not listed report nothing, and a null format reports -1 by
        // -1.
        if (firstFrameRendered) {
            val format = videoFormat
            if (format != null) {
                // Width and height are swapped for video rotated by 90 or 270 degrees
                when (format.rotationDegrees) {
                    -1, 0, 180 -> playerBase.stateListener?.onDisplaySizeChanged(
                        playerBase,
                        format.width,
                        format.height
                    )
                    90, 270 -> playerBase.stateListener?.onDisplaySizeChanged(
                        playerBase,
                        format.height,
                        format.width
                    )
                }
            } else {
                playerBase.stateListener?.onDisplaySizeChanged(playerBase, -1, -1)
            }
        }
    }

    private fun removeCallback(task: Runnable) {
        handler.removeCallbacks(task)
    }

    private fun scheduleCallback(task: Runnable, delay: Int) {
        handler.postDelayed(task, delay.toLong())
    }

    fun pausePlayback() {
        // Ticks are cancelled before pausing, so no more position updates follow.
        cancelUpdates()
        playWhenReady = false
    }

    fun cancelUpdates() {
        removeCallback(timingRunnable)
    }

    fun setSurfaceTexture(surfaceTexture: SurfaceTexture?) {
        playerBase.logger.log(tag, "${playerBase.logPrefix}, updateTexture=${surfaceTexture?.hashCode()}")
        // Releasing before replacing keeps one live Surface. Passing the same texture again wraps
        // it in a new Surface.
        surface?.release()
        if (surfaceTexture == null) {
            surface = null
            clearVideoSurface()
        } else {
            surface = Surface(surfaceTexture)
            setVideoSurface(surface)
        }
    }

    override fun stop(reset: Boolean) {
        super.stop(reset)
        // The tick loop is cancelled after the base stop.
        cancelUpdates()
    }

    fun seekToPosition(time: Long) {
        seekTo(currentWindowIndex, time)
        L.debug("seekTo $time")
        // Seeking to or past the end starts playback so the ended state is reached and completion
        // fires; before the length is known no seek is past it.
        if (duration != C.TIME_UNSET && time >= duration) playWhenReady = true
        // A paused seek does not start the loop. A seek past the end has just set playWhenReady,
        // so with duration 10000 a seek to 12000 schedules ticks.
        if (playWhenReady) {
            scheduleTiming()
        }
    }

    /**
     * The force argument is only logged. An ended player is rewound to 0 before playback starts,
     * and the tick loop starts first.
     */
    fun play(force: Boolean) {
        scheduleTiming()
        if (isEnded) {
            seekTo(currentWindowIndex, 0L)
        }
        L.debug("play $force")
        playWhenReady = true
    }

    fun setVideoQuality(id: Int) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            // Acts on the first text renderer only. An id of -1 disables it. Any other id enables
            // it and overrides the selection to group id, track 0, so id must be a valid group
            // index there.
            for (i in 0 until mappedTrackInfo.rendererCount) {
                // 3 is the text track type
                if (getRendererType(i) == 3) {
                    val builder = trackSelector.buildUponParameters()
                    if (id == -1) {
                        builder.setRendererDisabled(i, true)
                    } else {
                        builder.setRendererDisabled(i, false)
                        val groups = mappedTrackInfo.getTrackGroups(i)
                        val override = SelectionOverride(id, 0)
                        builder.setSelectionOverride(i, groups, override)
                    }
                    trackSelector.setParameters(builder)
                    break
                }
            }
        }
    }

    /**
     * Setting it back to false makes the next ready state report display size again.
     */
    fun setFirstFrameRendered(firstFrameRendered: Boolean) {
        this.firstFrameRendered = firstFrameRendered
    }

    fun hasSurface(): Boolean {
        // True between a non-null setSurfaceTexture call and a null one.
        return surface != null
    }

    companion object {
        /**
         * In milliseconds, because postDelayed takes ms, so the loop fires about 20 times a
         * second.
         */
        private const val TICK_INTERVAL = 50
    }
}
