/*
 * Shows a playlist's tracks for editing. Each row is built by MusicTrackHolderBuilder and wrapped
 * in MusicEditPlaylistTrackHolder, which marks every track against the model's selectedTracks
 * collection. The nested builder collects the model, player model and listener, then makes the
 * adapter. Taps on a row's add/remove button and selection overlay go to the row holder, which
 * passes them to the listener with its bound track. Long presses are swallowed.
 */
package com.vk.music.ui.track.adapters

import android.view.View
import android.view.ViewGroup
import com.vk.core.extensions.setClickListener
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.h.EditPlaylistModel
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.track.MusicTrackHolderBuilder

/**
 * Adapter for the playlist edit screen; each row marks tracks found in the model's removed
 * collection.
 */
class MusicEditPlaylistTrackAdapter(
    private val model: EditPlaylistModel,
    private val listener: IdClickListener<MusicTrack>?,
    private val playerModel: PlayerModel
) : MusicAdapter<MusicTrack, MusicEditPlaylistTrackHolder>() {

    init {
        // Stable ids come from track ids, so two equal track ids in one list would share an id.
        setHasStableIds(true)
    }

    /**
     * Example: a track with id 42 gets item id 42, so the list can keep that row's view when the
     * row moves.
     */
    override fun getItemId(position: Int): Long {
        return get(position).id.toLong()
    }

    public override fun onCreateViewHolder(parent: ViewGroup, type: Int): MusicEditPlaylistTrackHolder {
        // The builder gets no clickListener, so build wires no taps of its own. The only taps this
        // row reports are the ones set on the button and overlay below.
        val builder = MusicTrackHolderBuilder<MusicTrack>()
        builder.layout(R.layout.music_track_visible_menu_view)
        builder.withMenu()
        builder.withActions(MusicTrackHolderBuilder.defaultActions())
        builder.playerModel(playerModel)
        val viewHolder = builder.build(parent)
        // The removed collection is passed as is, so row marks follow the model when rows are
        // rebound.
        val rowHolder = MusicEditPlaylistTrackHolder(model.selectedTracks, viewHolder, listener)
        // Button taps reach the row holder, which reports them with the track bound at tap time.
        rowHolder.addRemoveActionBtn.setClickListener(rowHolder)

        val overlayView = rowHolder.itemView.findViewById<View>(R.id.audio_selected_overlay)
        // The layout may lack the overlay, in which case only the button reports taps.
        overlayView?.setClickListener(rowHolder)

        // Returning true consumes long presses so they trigger no other action.
        rowHolder.itemView.setOnLongClickListener { true }
        return rowHolder
    }

    /**
     * build must follow setModel and setPlayerModel; otherwise reading the unset lateinit property
     * throws.
     */
    class MusicEditPlaylistAdapterBuilder internal constructor() {
        /**
         * Stays null unless setListener is called; the rows then report no taps.
         */
        private var listener: IdClickListener<MusicTrack>? = null
        private lateinit var playerModel: PlayerModel
        private lateinit var model: EditPlaylistModel

        fun setListener(listener: IdClickListener<MusicTrack>?): MusicEditPlaylistAdapterBuilder {
            this.listener = listener
            return this
        }

        fun setPlayerModel(player: PlayerModel): MusicEditPlaylistAdapterBuilder {
            this.playerModel = player
            return this
        }

        fun setModel(model: EditPlaylistModel): MusicEditPlaylistAdapterBuilder {
            this.model = model

            return this
        }

        fun build(): MusicEditPlaylistTrackAdapter {
            return MusicEditPlaylistTrackAdapter(model, listener, playerModel)
        }
    }
}
