// Stand-in: the Reef playback analytics SDK, which no registry serves. It keeps what it is told
// (the content, its state and position, the heartbeat's running) and sends nothing.
package com.vk.reef

import android.net.Uri
import com.google.android.exoplayer2.ExoPlaybackException
import com.vk.reef.dto.ContentState
import com.vk.reef.dto.ReefVideoPlayerState

/**
 * Hands out three trackers created once with the object, so each getter returns the same instance
 * every time; the nullable return types still make callers check for null.
 */
class Reef {
    private val contentStateTracker = ContentStateTracker()
    private val exoAdapter = ExoAdapter()
    private val heartbeatTracker = HeartbeatTracker()

    fun getContentStateTracker(): ContentStateTracker? = contentStateTracker
    fun getExoAdapter(): ExoAdapter? = exoAdapter
    fun getHeartbeatTracker(): HeartbeatTracker? = heartbeatTracker

    /**
     * Holds the last value each setter was given; anyone can read the properties, but only these
     * setters change them.
     */
    class ContentStateTracker {
        var contentId: String? = null; private set
        var uri: Uri? = null; private set
        var type: ContentState.Type? = null; private set
        var quality: ContentState.Quality? = null; private set
        var bitrate = 0; private set
        var durationUs = 0L; private set

        fun setContentId(id: String) { contentId = id }
        fun setUri(uri: Uri) { this.uri = uri }
        fun setType(type: ContentState.Type) { this.type = type }
        fun setQuality(quality: ContentState.Quality, byUser: Boolean) { this.quality = quality }
        fun setBitrate(bitrate: Int) { this.bitrate = bitrate }
        fun setDuration(durationUs: Long) { this.durationUs = durationUs }
    }

    /**
     * Mirrors playback: started follows start and stop, and state follows onPlayerStateChanged.
     * positionMs holds whichever position was reported last, by an update, a seek, a state change
     * or a discontinuity.
     */
    class ExoAdapter {
        var started = false; private set
        /**
         * Idle until the first state change is reported.
         */
        var state: ReefVideoPlayerState = ReefVideoPlayerState.STATE_IDLE; private set
        var positionMs = 0L; private set

        fun start(contentId: String, url: String, cast: Boolean, title: String, live: Boolean) { started = true }
        fun stop() { started = false }
        fun updatePosition(duration: Long, position: Long) { positionMs = position }
        fun updateBuffer(duration: Long, buffered: Long) {}
        fun onSeekStarted(durationUs: Long, positionMs: Long) { this.positionMs = positionMs }
        fun onSeekProcessed(durationUs: Long, positionMs: Long) { this.positionMs = positionMs }
        fun onPlayerError(error: ExoPlaybackException) {}
        fun onPlayerStateChanged(playWhenReady: Boolean, state: ReefVideoPlayerState, durationUs: Long, positionMs: Long) {
            this.state = state
            this.positionMs = positionMs
        }
        fun onTrackSelected(audio: Boolean, height: Int, bitrate: Int, durationUs: Long, positionMs: Long) {}
        fun onPositionDiscontinuity(reason: Int, durationUs: Long, positionMs: Long) { this.positionMs = positionMs }
    }

    /**
     * running flips between start and stop; repeated calls leave it as it is.
     */
    class HeartbeatTracker {
        var running = false; private set
        fun start() { running = true }
        fun stop() { running = false }
    }
}
