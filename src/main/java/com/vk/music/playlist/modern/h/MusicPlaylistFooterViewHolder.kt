/*
 * Fills a footer text view with summary info for a playlist and its tracks.
 */
package com.vk.music.playlist.modern.h

import android.view.ViewGroup
import android.widget.TextView

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.common.formatting.PlaylistFormatter
import com.vtosters.lite.R

class MusicPlaylistFooterViewHolder(viewGroup: ViewGroup) : MusicViewHolder<Any>(R.layout.modern_footer_my_playlist, viewGroup) {
    private val footerView = itemView as TextView

    /**
     * Callers must pass a Pair of a nullable Playlist and a track list; any other type fails the
     * cast at runtime.
     */
    override fun bind(o: Any) {
        @Suppress("UNCHECKED_CAST")
        bindPlaylistInfo(o as Pair<Playlist?, List<MusicTrack>>)
    }

    protected fun bindPlaylistInfo(pair: Pair<Playlist?, List<MusicTrack>>) {
        val context = itemView.context
        // When the playlist is null, or formatting it yields null, the text falls back to
        // tracks-only info.
        footerView.text = pair.first
            ?.let {
                PlaylistFormatter
                    .formatPlaylistInfo(context, it, pair.second)
            }
            ?: PlaylistFormatter.formatTracksInfo(context, pair.second)
    }
}
