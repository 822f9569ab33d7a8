/*
 * Binds one row of the playlist screen to its PlaylistScreenData and registers the row for
 * configuration changes when it is created. Each bind sets the row's visibility, the follow
 * button's visibility and label, and which id that button reports. Clicks leave the row only as
 * ids through the IdClickListener: options always as show_options, the follow button as follow or
 * unfollow.
 */
package com.vk.music.playlist.modern.holders.buttons

import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.ui.IdClickListener
import com.vk.extensions.setVisible
import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.playlist.modern.h.OnConfigChangedListener
import com.vk.music.playlist.modern.h.OnConfigChangedListenerRegistry
import com.vk.music.ui.common.MusicViewHolder
import com.vtosters.lite.R

/**
 * The playlist's buttons under its header: follow (or stop following) and its actions. Hidden
 * where the playlist hides its buttons; an owned playlist offers no follow.
 */
class MusicPlaylistButtonsHolder(
    parent: ViewGroup,
    registry: OnConfigChangedListenerRegistry,
    private val listener: IdClickListener<*>,
    isTablet: Boolean,
    attachToParent: Boolean = false
) : MusicViewHolder<PlaylistScreenData>(R.layout.music_playlist_buttons, parent), OnConfigChangedListener {

    private val followButton: TextView = itemView.findViewById(R.id.follow)
    private val optionsButton = itemView.findViewById<android.view.View>(R.id.show_options)

    init {
        // With attachToParent the holder adds its own view to the parent instead of leaving that
        // to a list.
        if (attachToParent) parent.addView(itemView)
        registry.addListener(this)
        optionsButton.setOnClickListener { listener.onIdClick(R.id.show_options) }
    }

    /** Pads the row: [side] left and right, [top] above. */
    fun setPaddings(side: Int, top: Int, end: Int) {
        // The bottom padding is kept as it was, and [end] is applied to the right edge.
        itemView.setPadding(side, top, end, itemView.paddingBottom)
    }

    override fun bind(data: PlaylistScreenData) {
        itemView.setVisible(!data.isHideButtons)
        followButton.setVisible(!data.isOwned)
        followButton.setText(if (data.isFollowed) R.string.music_playlist_unfollow else R.string.music_playlist_follow)
        // The id is chosen from this bind's data, so once following changes the row must be bound
        // again before the button sends the other id.
        followButton.setOnClickListener { listener.onIdClick(if (data.isFollowed) R.id.unfollow else R.id.follow) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}
}
