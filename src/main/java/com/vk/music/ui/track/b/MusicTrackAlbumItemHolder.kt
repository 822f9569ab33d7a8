/*
 * Wraps another track holder and rewrites its title with MusicTrackFormatter.formatTitle using the
 * secondary text attribute. The class is open, and without a title view binding does nothing.
 */
package com.vk.music.ui.track.b

import android.widget.TextView
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.ui.common.MusicDelegateViewHolder
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.common.formatting.MusicTrackFormatter

open class MusicTrackAlbumItemHolder(
    holder: MusicViewHolder<MusicTrack>
) : MusicDelegateViewHolder<MusicTrack>(holder) {
    private val titleView: TextView? = itemView.findViewById(R.id.audio_title)

    override fun onBind(track: MusicTrack) {
        titleView?.let {
            it.text = MusicTrackFormatter.formatTitle(itemView.context, track, R.attr.text_secondary)
        }
    }
}
