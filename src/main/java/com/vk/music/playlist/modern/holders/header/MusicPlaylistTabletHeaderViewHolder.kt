/*
 * Builds the tablet playlist header from one layout by combining an info holder, whose cover is
 * elevated, with a buttons holder placed in the `buttons` frame. `bind` passes the same data to
 * both at position 0. Only the info holder is subscribed and unsubscribed, so the player model
 * listener lives and dies with this holder.
 */
package com.vk.music.playlist.modern.holders.header

import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.Playlist
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.playlist.modern.holders.buttons.MusicPlaylistButtonsHolder
import com.vk.music.playlist.modern.h.MusicPlaylistToolbarViewHolder
import com.vk.music.playlist.modern.h.OnConfigChangedListenerRegistry

class MusicPlaylistTabletHeaderViewHolder(
    parent: ViewGroup,
    playerModel: PlayerModel,
    configChangedListener: OnConfigChangedListenerRegistry,
    playlistProvider: () -> Playlist?,
    actionClickListener: IdClickListener<*>
) : MusicPlaylistToolbarViewHolder(R.layout.music_playlist_header_tablet, parent) {

    /**
     * Passing true for `elevated` gives the cover elevation whenever a cover is shown.
     */
    private val headerInfoHolder =
        MusicPlaylistHeaderInfoHolder(itemView, actionClickListener, playlistProvider, playerModel, true)
    private val buttonsLayout: FrameLayout = itemView.findViewById(R.id.buttons)
    private val buttonsHolder =
        MusicPlaylistButtonsHolder(buttonsLayout, configChangedListener, actionClickListener, true, true)

    /**
     * Both children share this holder's `itemView`, and each is bound with position 0.
     */
    override fun bind(data: PlaylistScreenData) {
        headerInfoHolder.bindItem(data, 0)
        buttonsHolder.bindItem(data, 0)
    }

    /**
     * The buttons holder gets no subscribe call here.
     */
    override fun subscribe() {
        headerInfoHolder.subscribe()
    }

    override fun unsubscribe() {
        headerInfoHolder.unsubscribe()
    }

}
