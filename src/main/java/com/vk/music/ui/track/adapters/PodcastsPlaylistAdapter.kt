/*
 * Lists podcast episodes with stable ids, each row built by MusicTrackHolderBuilder around a
 * PodcastViewHolder, with default actions, the shared player model and the click listener.
 * Instances come only from the nested Builder, whose listener stays IdClickListener.empty() unless
 * setListener is called. reset replaces the shown items, appendTracks adds them one at a time
 * after the current ones, and clear drops them all.
 */
package com.vk.music.ui.track.adapters

import android.view.ViewGroup
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.lists.Clearable
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.MusicTrackHolderBuilder
import com.vk.music.ui.track.b.PodcastViewHolder

class PodcastsPlaylistAdapter private constructor(
    private val listener: IdClickListener<MusicTrack>,
    private val playerModel: PlayerModel
) : MusicAdapter<MusicTrack, MusicViewHolder<MusicTrack>>(), Clearable {

    init {
        setHasStableIds(true)
    }

    /**
     * Because stable ids are switched on, a row's id is its track's uniqueId rather than its
     * position, so rows keep their identity when the list shifts.
     */
    override fun getItemId(position: Int): Long = get(position).uniqueId

    override fun clear() = setItems(null)

    /** Shows [tracks] in place of what was shown. */
    fun reset(tracks: List<MusicTrack>) = setItems(tracks)

    /** Adds [tracks] after those shown. */
    fun appendTracks(tracks: List<MusicTrack>) = tracks.forEach { add(it) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder<MusicTrack> {
        return MusicTrackHolderBuilder<MusicTrack>().apply {
            holder(
                PodcastViewHolder(
                    group = parent,
                    showActionView = false,
                    playerModel = playerModel
                )
            )
            withActions(MusicTrackHolderBuilder.defaultActions())
            playerModel(playerModel)
            clickListener(listener)
        }.build(parent)
    }

    class Builder(private val playerModel: PlayerModel) {
        private var listener: IdClickListener<MusicTrack> = IdClickListener.empty()

        fun setListener(listener: IdClickListener<MusicTrack>) = apply {
            this.listener = listener
        }

        fun build(): PodcastsPlaylistAdapter {
            return PodcastsPlaylistAdapter(
                listener = listener,
                playerModel = playerModel
            )
        }
    }
}
