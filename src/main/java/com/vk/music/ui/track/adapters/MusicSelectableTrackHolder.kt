/*
 * Adds a check box to a track row. On bind the box is checked when the track is in the selected
 * collection. After any tap other than on the overlay, the box is set from what the attach
 * controller answers for the bound track. View clicks are turned into id clicks, and the listener
 * always receives the bound track, not the clicked view's data.
 */
package com.vk.music.ui.track.adapters

import android.view.View
import android.widget.CheckBox
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.attach.a.AttachMusicController
import com.vk.music.ui.common.MusicDelegateViewHolder
import com.vk.music.ui.common.MusicViewHolder

/**
 * Row holder with a check box that mirrors whether the track is in selected.
 */
class MusicSelectableTrackHolder(
    holder: MusicViewHolder<MusicTrack>,
    private val selected: Collection<MusicTrack>,
    private val attachController: AttachMusicController.Host,
    private val listener: IdClickListener<MusicTrack>?
) : MusicDelegateViewHolder<MusicTrack>(holder), IdClickListener<MusicTrack>, View.OnClickListener {

    /**
     * Set without a null check in onBind and on taps, so the layout must contain
     * music_selection_checkbox.
     */
    private val checkBox = itemView.findViewById<CheckBox>(R.id.music_selection_checkbox)

    init {
        checkBox?.let { VKThemeHelper.themeCheckBox(checkBox) }
        // The row's tag holds the check box so a row click can toggle it
        itemView.tag = checkBox
    }

    override fun onIdClick(id: Int, item: MusicTrack?) {
        // Taps on an unbound row are dropped before the listener is reached.
        val track = currentItem() ?: return
        when (id) {
            // Overlay clicks go to the listener; any other click goes to it too (the host picks or
            // unpicks the track) and the check box then shows whether the host holds it.
            R.id.audio_selected_overlay -> listener?.onIdClick(R.id.audio_selected_overlay, track)
            else -> {
                listener?.onIdClick(id, track)
                // Example: a track not yet held is tapped and the listener has the host pick it.
                // isTrackSelected then returns true, so the box becomes checked.
                checkBox.isChecked = attachController.isTrackSelected(track)
            }
        }
    }

    /**
     * The item argument is not used by onIdClick, which reads currentItem() itself.
     */
    override fun onClick(v: View) = onIdClick(v.id, currentItem())

    override fun onBind(item: MusicTrack) {
        // Set on every bind so recycled rows do not keep the previous track's check state.
        checkBox.isChecked = selected.contains(item)
    }
}
