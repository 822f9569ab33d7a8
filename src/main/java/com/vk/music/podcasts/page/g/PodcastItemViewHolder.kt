/*
 * Binds one podcast episode row: its thumbnail, its part view and a playing indicator kept in step
 * with the player. The inner TrackListener holds the bound track and, on each play state change,
 * checks whether the player's current track is that track. bind sets the track first and then
 * feeds the listener the contract's current state. The listener is registered with the contract
 * only while the row is attached to a window. Taps on the row, the play button and the more button
 * each go to a different contract call.
 */
package com.vk.music.podcasts.page.g

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vk.core.drawable.PlayingDrawable
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener
import com.vk.music.player.TrackInfo
import com.vk.music.podcasts.page.PodcastScreenContract
import com.vk.music.ui.track.views.PodcastPartView
import com.vk.music.view.ThumbsImageView
import com.vk.medianative.R

class PodcastItemViewHolder(group: ViewGroup, private val contract: PodcastScreenContract) :
    PodcastPageRecyclerHolder<MusicTrack>(2131559508, group),
    View.OnClickListener, View.OnAttachStateChangeListener {

    /**
     * This launch context is passed only with play-button taps.
     */
    private val launchContext = MusicPlaybackLaunchContext.PODCAST_PAGE.withFlags(32)
    private val thumbView = itemView.findViewById<ThumbsImageView>(R.id.thumbs_image_view)
    private val moreButton = itemView.findViewById<View>(R.id.more_button)
    private val partView = itemView.findViewById<PodcastPartView>(R.id.part_view)
    private val playButton = itemView.findViewById<View>(R.id.play_button)
    private val playingIndicator = itemView.findViewById<ImageView>(R.id.playing_indicator)

    private val trackListener = TrackListener()

    /**
     * A null track never matches, so the indicator stays hidden until bind sets a track.
     */
    private inner class TrackListener(private var track: MusicTrack? = null) :
        PlayerListener.EmptyPlayerListener() {

        fun setTrack(track: MusicTrack?) {
            this.track = track
        }

        override fun onPlayStateChanged(state: PlayState, trackInfo: TrackInfo?) {
            val playing = state == PlayState.PLAYING
            // Matches only a non-null track equal to the player's track; for example, if this
            // episode is paused, the indicator stays visible but inactive and the action text uses
            // the not-playing resource.
            applyPlayingState(playing, track != null && track == trackInfo?.track)
        }
    }

    init {
        itemView.addOnAttachStateChangeListener(this)
        itemView.setOnClickListener(this)
        playButton.setOnClickListener(this)
        // The more button and the thumbnail may be absent from the layout, hence the null-safe
        // calls.
        moreButton?.setOnClickListener(this)

        thumbView?.setEmptyPlaceholder(2131232477)

        // The indicator drawable is built once per holder; applyPlayingState later changes only
        // its visibility and activated state.
        val builder = PlayingDrawable.ResourceBuilder(playingIndicator.context)
        builder.setRectCount(R.integer.music_playing_drawable_rect_count)
        builder.setRectWidth(2131165592)
        builder.setRectMinHeight(2131165590)
        builder.setRectHeight(2131165591)
        builder.setColor(2131100029)
        builder.setGap(2131165589)
        playingIndicator.setImageDrawable(builder.build())
    }

    private fun applyPlayingState(isPlaying: Boolean, isCurrentPlayer: Boolean) {
        if (isCurrentPlayer) {
            playingIndicator.visibility = View.VISIBLE
            playingIndicator.isActivated = isPlaying
            partView.setActionViewText(
                if (isPlaying) {
                    2131888869
                } else {
                    2131888868
                }
            )
        } else {
            // Any other track resets the row: indicator hidden and inactive, with the default
            // action text.
            playingIndicator.visibility = View.GONE
            playingIndicator.isActivated = false
            partView.setActionViewText(2131888868)
        }
    }

    override fun bind(item: MusicTrack) {
        thumbView?.setThumb(item.thumb)
        partView.setActionViewVisibility(true)
        partView.setTrack(item)
        // Restricted tracks get their thumbnail dimmed to half opacity.
        val alpha = if (item.isRestricted) 0.5f else 1.0f
        thumbView?.alpha = alpha
        moreButton?.contentDescription = itemView.context.getString(2131888262)
        // Must come before the state call below, otherwise a reused holder would compare against
        // the previously bound track.
        trackListener.setTrack(item)
        trackListener.onPlayStateChanged(contract.playState, contract.trackInfo)
    }

    override fun onClick(v: View?) {
        // Taps before any item is bound are ignored.
        val track = item ?: return
        if (v == itemView) {
            contract.removeTrack(track)
        } else if (v == playButton) {
            contract.playTrack(track, launchContext)
        } else if (v == moreButton) {
            contract.play(track)
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        // Player updates reach this row only while it is attached to a window; the detach callback
        // removes the same listener.
        contract.attachPlayerListener(trackListener, true)
    }

    override fun onViewDetachedFromWindow(v: View) {
        contract.removePlayerListener(trackListener)
    }
}
