/*
 * Bridges a player and VigoVideo both ways: player events go to vigoVideo along with playback
 * numbers read through this class's own provider getters. Those getters read whichever player
 * setPlayer last stored, and return zero while none is set, so events before setPlayer report zero
 * figures.
 */
package com.vk.media.player

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.vk.vigo.VigoVideo

class PlayerVigoAnalytics(private val vigoVideo: VigoVideo) : Player.EventListener, VigoVideo.PlaybackInfoProvider {

    /**
     * Nullable so that setPlayer(null) detaches the player and the getters fall back to zeros.
     */
    private var player: Player? = null

    fun setPlayer(player: Player?) {
        this.player = player
    }

    override fun getContentPosition(): Long {

        return player?.contentPosition ?: 0

    }

    override fun getBufferedPercentage(): Int {

        return player?.getBufferedPercentage() ?: 0

    }

    override fun getCurrentPosition(): Long {

        return player?.getCurrentPosition() ?: 0L

    }

    override fun getDuration(): Long {

        return player?.getDuration() ?: 0L

    }

    override fun onLoadingChanged(isLoading: Boolean) {

        vigoVideo.onLoadingChanged(isLoading)

    }

    override fun onPlayerError(exoPlaybackException: ExoPlaybackException) {

        if (exoPlaybackException != null) {

            vigoVideo.onPlayerError(exoPlaybackException)

        }

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

        // Duration, position and buffer are read from the attached player at the moment the state
        // changes.
        vigoVideo.onPlayerStateChanged(playWhenReady, playbackState, getDuration(), getCurrentPosition(), getBufferedPercentage())

    }

    override fun onPositionDiscontinuity(reason: Int) {

        vigoVideo.onPositionDiscontinuity(reason, getContentPosition(), getDuration(), getCurrentPosition())

    }

    override fun onTracksChanged(trackGroupArray: TrackGroupArray, trackSelectionArray: TrackSelectionArray) {

        if (trackSelectionArray != null) {

            val selections = trackSelectionArray.all

            // Each ExoTrackSelection gets its own report, so one track change can give several
            // onFormatSelected calls.
            selections?.filterIsInstance<ExoTrackSelection>()?.forEach { selection ->

                val format: Format = selection.selectedFormat

                // Here -1 is ExoPlayer's value for an unknown field, as audio formats have no
                // height, so only formats with a height are reported.
                if (format.height != -1) {

                    vigoVideo.onFormatSelected(false, format.height, format.bitrate, getDuration(), getCurrentPosition())

                }

            }

        }

    }

}
