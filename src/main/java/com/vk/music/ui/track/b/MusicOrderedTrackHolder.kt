/*
 * Wraps another track holder to show the row's one-based position number and an optional focus
 * icon. bind stores the adapter position before delegating, and onBind and onRecycled share one
 * refresh that reads currentTrack and asks predicate whether this row is active. An active row
 * with hideNumberWhenActive set shows no number and no focus icon.
 */
package com.vk.music.ui.track.b

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.music.MusicTrack
import com.vk.extensions.setTintResource
import com.vk.extensions.setVisible
import com.vk.music.R
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.MusicDelegateViewHolder
import com.vk.music.ui.common.MusicViewHolder

class MusicOrderedTrackHolder(
    holder: MusicViewHolder<MusicTrack>,
    private val playerModel: PlayerModel,
    private val predicate: (position: Int, track: MusicTrack?) -> Boolean,
    private val hideNumberWhenActive: Boolean
) : MusicDelegateViewHolder<MusicTrack>(holder) {
    private var position = RecyclerView.NO_POSITION
    private val numberView: TextView = itemView.findViewById(R.id.audio_number)
    private val focusIcon: ImageView? = itemView.findViewById(R.id.iv_focus_track)

    init {
        focusIcon?.let {
            it.setTintResource(R.color.music_focus_track_state)
        }
    }

    override fun onBind(track: MusicTrack) {
        // Binding runs the same refresh as recycling, so both leave the number and icon
        // consistent.
        onRecycled()
    }

    override fun bind(item: MusicTrack, position: Int) {
        this.position = position
        super.bind(item, position)
    }

    override fun onRecycled() {
        super.onRecycled()

        val track = currentTrack ?: return
        val active = predicate.invoke(position, track)
        numberView.text =
            if (active && hideNumberWhenActive) null else (position + 1).toString()
        numberView.isEnabled = !track.isRestricted

        focusIcon?.let {
            val isFocusTrack = track.focusTrack && !(active && hideNumberWhenActive)
            it.setVisible(isFocusTrack)
            // The focus icon is enabled or disabled together with the number, so both follow the
            // restricted state.
            it.isEnabled = numberView.isEnabled
        }
    }
}
