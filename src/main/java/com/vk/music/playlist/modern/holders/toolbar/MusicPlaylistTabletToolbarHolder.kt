/*
 * Drives a simpler tablet toolbar that holds only a title and an options menu item, with no
 * collapsing header or inset handling. The item is added disabled during init, and bindData sets
 * the title text, enables the item once loading has completed, shows it and sets its content
 * description. onLayoutChanged hides the item until the next bind.
 */
package com.vk.music.playlist.modern.holders.toolbar

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat

import com.vk.core.ui.IdClickListener
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.music.Playlist
import com.vk.extensions.findView
import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.playlist.modern.h.MusicPlaylistToolbarViewHolder
import com.vkontakte.android.R

class MusicPlaylistTabletToolbarHolder(view: View, listener: IdClickListener<*>) : MusicPlaylistToolbarViewHolder(view) {
    private val titleView: TextView
    private val toolbar: Toolbar
    private val optionsMenuItem: MenuItem

    init {
        // The title is used directly, with no fade, since there is no collapsing header here.
        titleView = itemView.findViewById(R.id.collapsed_title)
        toolbar = itemView.findView<Toolbar>(R.id.toolbar)
        // The item is added in code with an empty title; its accessible label is set in
        // updateContentDescription.
        val menuItem = toolbar.menu.add(0, R.id.menu_options, 0, "")
        menuItem.icon = VKThemeHelper.tintedDrawable(
            R.drawable.ic_more_shadow_28, if (MilkshakeHelper.isEnabled()) R.attr.icon_secondary else R.attr.icon_secondary
        )
        menuItem.setShowAsAction(2)
        menuItem.setOnMenuItemClickListener { listener.onIdClick(R.id.show_options); true }
        // The item stays disabled until bindData receives data whose loading has completed.
        menuItem.isEnabled = false
        optionsMenuItem = menuItem
    }

    private fun updateContentDescription(playlist: Playlist) {
        // Albums get the edit description and other playlists get the share description.
        val context: Context = toolbar.context
        if (playlist.isAlbum()) {
            MenuItemCompat.setContentDescription(optionsMenuItem, context.getString(R.string.playlist_edit_description))
        } else {
            MenuItemCompat.setContentDescription(optionsMenuItem, context.getString(R.string.playlist_share))
        }
    }

    override fun bindData(data: PlaylistScreenData) {
        titleView.setText(if (data.playlist.isAlbum()) R.string.playlist_my else R.string.playlist_of)
        // Each bind re-enables the item only after loading has completed, but it always makes the
        // item visible again.
        optionsMenuItem.isEnabled = data.isLoadingCompleted
        optionsMenuItem.isVisible = true
        updateContentDescription(data.playlist)
    }

    override fun onLayoutChanged() {
        super.onLayoutChanged()
        // As on phones, the options item is hidden after a layout change, and bindData makes
        // it visible again.
        optionsMenuItem.isVisible = false
    }
}
