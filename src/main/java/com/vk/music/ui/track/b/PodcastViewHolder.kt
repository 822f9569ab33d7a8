/*
 * Binds one podcast episode row inflated from its own layout and plays the episode from its action
 * button. onBind fills the thumbnail, the PodcastPartView and the dimming for restricted tracks,
 * while onRecycled picks the action label from the player model's saved and shuffle state. A click
 * on the action button hands the current track, alone, to playTracksShuffled with a launch context
 * made once per holder.
 */
package com.vk.music.ui.track.b

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.views.PodcastPartView
import com.vk.music.view.ThumbsImageView

class PodcastViewHolder(
    group: ViewGroup,
    private val showActionView: Boolean,
    private val playerModel: PlayerModel
) : MusicViewHolder<MusicTrack>(
    LayoutInflater.from(group.context)
        .inflate(R.layout.music_podcast_episode_item, group, false)
), View.OnClickListener {
    private val thumbnail: ThumbsImageView? = itemView.findViewById(R.id.thumb)
    private val moreButton: View? = itemView.findViewById(R.id.audio_more)
    private val partView: PodcastPartView =
        itemView.findViewById(R.id.part_view)
    private val actionButton: View = itemView.findViewById<View>(R.id.action_btn)
        .apply { setOnClickListener(this@PodcastViewHolder) }
    /**
     * Every playback started from this row reports this same launch context.
     */
    private val launchContext: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.fromSource(32.toString())

    init {
        // The placeholder is set only when the themed drawable resolves; otherwise the thumbnail
        // keeps its default.
        VKThemeHelper.themedDrawable(R.drawable.ic_podcast_64)?.let {
            thumbnail?.setEmptyPlaceholder(it)
        }
    }

    private fun playTrack(track: MusicTrack) {
        playerModel.playTracksShuffled(
            track,
            listOf(track),
            true,
            launchContext
        )
    }

    override fun onBind(track: MusicTrack) {
        thumbnail?.setThumb(track.thumb)
        // The action view's visibility always follows showActionView.
        partView.setActionViewVisibility(showActionView)
        partView.setTrack(track)

        val alpha = if (track.isRestricted) 0.5f else 1f
        thumbnail?.alpha = alpha
        moreButton?.contentDescription = itemView.context.getString(R.string.music_talkback_more)
    }

    override fun onRecycled() {
        super.onRecycled()
        val track = currentTrack ?: return

        // A saved track reads as shuffled play while shuffle is on; every other case gets the
        // plain play label.
        if (playerModel.isTrackSaved(track)) {
            val text =
                if (playerModel.isShuffleEnabled()) R.string.sak_play_shuffled else R.string.sak_play
            partView.setActionViewText(text)
        } else {
            partView.setActionViewText(R.string.sak_play)
        }
    }

    override fun onClick(v: View) {
        val track = currentTrack ?: return
        // Only the action button starts playback; a click on any other view, or with no current
        // track, does nothing.
        if (v == actionButton) playTrack(track)
    }
}
