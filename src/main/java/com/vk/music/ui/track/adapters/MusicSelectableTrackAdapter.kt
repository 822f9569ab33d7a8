/*
 * Lists tracks that can be picked for attaching. Each row is inflated from music_selectable_audio,
 * passed through MusicTrackHolderBuilder and wrapped in MusicSelectableTrackHolder, which takes
 * check states from the host controller's selected tracks. Row and overlay taps go to the row
 * holder. The holder reports them through a wrapper that forwards to this adapter's listener
 * property.
 */
package com.vk.music.ui.track.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.attach.a.AttachMusicController
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.track.MusicTrackHolderBuilder
import com.vk.music.ui.track.b.MusicCommonTrackHolder

/**
 * Adapter for choosing tracks to attach; check state comes from the host controller.
 */
class MusicSelectableTrackAdapter(
    private val hostController: AttachMusicController.Host,
    private val playerModel: PlayerModel,
    private var listener: IdClickListener<MusicTrack>?
) : MusicAdapter<MusicTrack, MusicSelectableTrackHolder>() {

    init {
        setHasStableIds(true)
    }

    /**
     * Only holders created afterwards get the new listener; existing rows keep the old one.
     */
    fun setClickListener(listener: IdClickListener<MusicTrack>?) {
        // Each row's wrapper reads this property when a tap arrives, so the new value reaches rows
        // created earlier as well.
        this.listener = listener
    }

    override fun getItemId(position: Int): Long {
        // Item ids are track ids, so two entries with the same track id share one.
        return get(position).id.toLong()
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicSelectableTrackHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.music_selectable_audio, parent, false)

        val builder = MusicTrackHolderBuilder<MusicTrack>()
        // No clickListener is set here, so build wires no taps of its own; the row's taps are set
        // below.
        builder.withMenu()
        builder.withActions(MusicTrackHolderBuilder.defaultActions())
        builder.playerModel(playerModel)
        // The inflated row is handed to the builder, so its own layout call is not needed.
        builder.holder(MusicCommonTrackHolder(itemView))
        val viewHolder = builder.build(parent)

        // Read once per holder; the row checks this collection on each bind.
        val members = hostController.selectedTracks
        // The wrapper does not capture the current listener: each tap reads the adapter's listener
        // property, whatever it holds at that moment.
        val rowHolder = MusicSelectableTrackHolder(viewHolder, members, hostController, object : IdClickListener<MusicTrack> {
            override fun onIdClick(id: Int, data: MusicTrack?) { listener?.onIdClick(id, data) }
        })

        // Overlay taps carry the overlay's id, which the row holder sends to the listener without
        // touching the check box.
        itemView.findViewById<View>(R.id.audio_selected_overlay)?.setOnClickListener(rowHolder)
        // Whole-row clicks reach the holder, which toggles the check box through the row's tag.
        itemView.setOnClickListener(rowHolder)
        return rowHolder
    }
}
