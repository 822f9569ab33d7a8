/*
 * Wraps a ModernSmallPlayerView and forwards player events to it. bind and onTrackChanged pick the
 * ad or track view, and onTrackPrepared refreshes it. Each event stores the latest track info,
 * which shouldHide reads, so the bar asks to be hidden until it has been given a track info with a
 * track.
 */
package com.vk.music.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode
import com.vk.music.player.TrackInfo
import com.vk.music.view.audio_player.ModernSmallPlayerView

/** The mini player bar of a screen: shows the player's state on its ModernSmallPlayerView. */
class SmallPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val player = ModernSmallPlayerView(context).also { addView(it) }
    private var trackInfo: TrackInfo? = null

    fun bind(playState: PlayState?, trackInfo: TrackInfo?) {
        this.trackInfo = trackInfo
        // Only the advertisement mode shows the ad view; a null track info or any other mode shows
        // the track view.
        if (trackInfo?.mode == PlayerMode.ADVERTISEMENT) player.showAd() else player.showTrack()
    }

    fun showLoading() = player.showLoading()

    fun onTrackChanged(trackInfo: TrackInfo) {
        this.trackInfo = trackInfo
        player.showTrack()
    }

    fun onTrackPrepared(trackInfo: TrackInfo) {
        this.trackInfo = trackInfo
        player.refresh()
    }

    /** Nothing to show without a track. */
    fun shouldHide() = trackInfo?.hasTrack() != true
}
