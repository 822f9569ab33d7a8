/*
 * Shows an empty-playlist row whose button appears only for playlists the current user owns. The
 * click listener is wired to the button by its id at construction, and each bind just toggles the
 * button's visibility.
 */
package com.vk.music.playlist.modern.h

import android.view.View
import android.view.ViewGroup

import com.vk.core.ui.IdClickListener
import com.vk.dto.music.Playlist
import com.vk.extensions.findViewWithIdListener
import com.vk.extensions.setVisible
import com.vk.music.playlist.isOwnedByUser
import com.vk.music.ui.common.MusicViewHolder
import com.vtosters.lite.R

class MusicPlaylistEmptyOwnPlaylistHolder(viewGroup: ViewGroup, listener: IdClickListener<*>): MusicViewHolder<Playlist>(R.layout.music_playlist_own_empty, viewGroup) {
    private val emptyView: View = itemView.findViewWithIdListener(R.id.music_playlist_empty_button, listener)

    override fun bind(playlist: Playlist) {
        emptyView.setVisible(playlist.isOwnedByUser)
    }
}
