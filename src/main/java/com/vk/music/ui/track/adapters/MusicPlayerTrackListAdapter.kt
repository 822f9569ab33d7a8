/*
 * Shows the player's track list in a RecyclerView with two row kinds: podcasts get a
 * PodcastViewHolder and other tracks get a full-mode row with a menu. Both kinds are built by
 * MusicTrackHolderBuilder with the same player model, click listener and action filter.
 */
package com.vk.music.ui.track.adapters

import android.view.ViewGroup
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.player.PlayerModel
import com.vk.music.player.PlayerTrack
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.MusicTrackHolderBuilder
import com.vk.music.ui.track.b.PodcastViewHolder

class MusicPlayerTrackListAdapter(
    private val playerModel: PlayerModel,
    private val listener: IdClickListener<PlayerTrack>,
    private val filter: (Int, MusicTrack) -> Boolean
) : MusicAdapter<PlayerTrack, MusicViewHolder<PlayerTrack>>() {

    init {
        // Stable ids rely on getItemId giving each track a distinct id.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Every item must carry a non-null musicTrack, or the !! throws.
        return items[position].musicTrack!!.id.toLong()
    }

    /**
     * Type 1 marks a podcast and 0 any other track; onCreateViewHolder branches on the same value.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            get(position).musicTrack!!.isPodcast() -> 1
            else -> 0
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder<PlayerTrack> {
        val holder = when {
            // Any type other than 1 gets the regular track row.
            viewType != 1 -> {
                val builder = MusicTrackHolderBuilder<PlayerTrack> { it.musicTrack!! }
                builder.layout(R.layout.music_track_stat_restrictions_visible_menu_view)
                builder.fullMode()
                builder.withActions(MusicTrackHolderBuilder.defaultActions(), filter)
                builder.playerModel(playerModel)
                builder.clickListener(listener)
                builder.withMenu()
                builder.build(parent)
            }
            else -> {
                val builder = MusicTrackHolderBuilder<PlayerTrack> { it.musicTrack!! }
                // The podcast row supplies its own holder instead of a layout, and gets neither
                // fullMode nor the menu.
                builder.holder(PodcastViewHolder(parent, true, playerModel))
                builder.withActions(MusicTrackHolderBuilder.defaultActions(), filter)
                builder.playerModel(playerModel)
                builder.clickListener(listener)
                builder.build(parent)
            }
        }
        return holder
    }
}
