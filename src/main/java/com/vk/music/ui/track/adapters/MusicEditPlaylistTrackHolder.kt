/*
 * Decorates a track row for playlist editing. On each bind it looks the track up in a shared
 * collection and switches the add/remove button's icon, its spoken label and the dimming of the
 * cover views to match. The collection is only read here, so the marks follow its owner whenever
 * rows are rebound. The holder is also the tap handler the adapter attaches, and it passes taps on
 * to its listener.
 */
package com.vk.music.ui.track.adapters

import android.view.View
import android.widget.ImageView
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.ui.common.MusicDelegateViewHolder
import com.vk.music.ui.common.MusicViewHolder

/**
 * Row holder for playlist editing; tracks in selected show a check icon and are dimmed to 0.4
 * alpha, others show an add icon.
 */
class MusicEditPlaylistTrackHolder(
    private val selected: Collection<MusicTrack>,
    holder: MusicViewHolder<MusicTrack>,
    private var listener: IdClickListener<MusicTrack>?
) : MusicDelegateViewHolder<MusicTrack>(holder), IdClickListener<MusicTrack> {

    /**
     * Used without a null check in onBind, so every layout given must contain
     * audio_add_remove_button.
     */
    val addRemoveActionBtn = itemView.findViewById<ImageView>(R.id.audio_add_remove_button)
    private val selectedOverlay: View? = itemView.findViewById(R.id.audio_selected_overlay)
    private val playingIndicator: View? = itemView.findViewById(R.id.playing_indicator)
    private val coverView: View? = itemView.findViewById(R.id.audio_cover)
    private val dimmedView: View? = itemView.findViewById(R.id.audio_cover_dimmed_view)
    /**
     * Views the layout lacks stay in this list as nulls, and each loop below skips them through ?.
     */
    private val dimmableViews = listOf(selectedOverlay, playingIndicator, coverView, dimmedView)

    /**
     * The id passes through unchanged, so the listener tells the button from the overlay by it.
     */
    override fun onIdClick(id: Int, item: MusicTrack?) {
        // The click reports the currently bound track rather than the passed item; with nothing
        // bound, the click is dropped.
        listener?.onIdClick(id, currentItem() ?: return)
    }

    override fun onBind(item: MusicTrack) {
        addRemoveActionBtn.setImageResource(if (selected.contains(item)) R.drawable.vk_icon_check_circle_outline_32_dark else R.drawable.vk_icon_add_to_music_32)
        // The label follows the icon, so accessibility services announce the action the icon
        // shows.
        addRemoveActionBtn.contentDescription = addRemoveActionBtn.context.getString(if (selected.contains(item)) R.string.vk_player_remove_from_playlist else R.string.vk_player_add_to_playlist)

        // Every branch sets alpha on all dimmable views, because recycled rows keep the alpha of
        // their previous track.
        if (selected.contains(item)) {
            // Example: a selected track has all four views at 0.4 whether restricted or not. An
            // unselected restricted track ends with the overlay at 0.5 and the other three at 1.0.
            for (view in dimmableViews) {
                view?.alpha = 0.4f
            }
        } else {
            for (view in dimmableViews) {
                view?.alpha = 1.0f
            }
            // Set after the loop so it overrides the 1.0 just given to the overlay; restricted
            // tracks get half opacity.
            selectedOverlay?.alpha = if (item.isRestricted()) .5f else 1.0f
        }
    }

    override fun bind(item: MusicTrack, position: Int) {
        super.bind(item, position)
    }
}
