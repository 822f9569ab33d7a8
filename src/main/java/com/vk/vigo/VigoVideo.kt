// Stand-in: the Vigo video-quality SDK, which no registry serves (the app's Vigo setting is off,
// VideoBridge.isVigoEnabled). It keeps the last state it is told and sends nothing.
package com.vk.vigo

import com.google.android.exoplayer2.ExoPlaybackException

/**
 * Records the last loading flag and player state it is given, and accepts the other player events
 * without keeping them.
 */
class VigoVideo {
    /**
     * The state from the last onPlayerStateChanged call; it is 0 until the first call.
     */
    var playbackState = 0; private set
    var loading = false; private set

    /** What the SDK polls from the player. */
    interface PlaybackInfoProvider {
        fun getContentPosition(): Long
        fun getBufferedPercentage(): Int
        fun getCurrentPosition(): Long
        fun getDuration(): Long
    }

    fun onLoadingChanged(loading: Boolean) { this.loading = loading }
    fun onPlayerError(error: ExoPlaybackException) {}
    fun onPlayerStateChanged(playWhenReady: Boolean, state: Int, duration: Long, position: Long, bufferedPercentage: Int) {
        playbackState = state
    }
    /**
     * Position and format events are accepted and dropped.
     */
    fun onPositionDiscontinuity(reason: Int, contentPosition: Long, duration: Long, position: Long) {}
    fun onFormatSelected(audio: Boolean, height: Int, bitrate: Int, duration: Long, position: Long) {}
}
