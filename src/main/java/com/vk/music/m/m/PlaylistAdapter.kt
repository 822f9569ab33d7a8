/*
 * Lists playlists in PlaylistViewHolder rows inflated from the given layout, with stable ids taken
 * from each playlist's pid. Clicks on the row or its menu view reach the listener together with
 * the clicked view's id. Inserting or appending an item also redraws the first two rows.
 */
package com.vk.music.m.m

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.Playlist
import com.vk.music.R
import com.vk.music.playlist.PlaylistsModel
import com.vk.music.ui.common.MusicAdapter

class PlaylistAdapter @JvmOverloads constructor(
    private val clickListener: IdClickListener<Playlist>,
    @LayoutRes private val layoutId: Int = R.layout.music_playlist_item2,
    private val hideMenu: Boolean = false,
    private val fromPlaylistId: Long = PlaylistsModel.UNKNOWN_FROM_PLAYLIST_PID
) : MusicAdapter<Playlist, PlaylistViewHolder>() {
    private fun refreshFirstItems() {
        // Rebinds two rows starting at position 0.
        notifyItemRangeChanged(0, 2)
    }

    init {
        // Ids come from getItemId, so two playlists sharing a pid get the same id.
        setHasStableIds(true)
    }

    /**
     * Inserts obj at position through super.insert, shifting later items down, then redraws the
     * first two rows.
     */
    fun updateItem(position: Int, obj: Playlist?) {
        super.insert(position, obj)
        refreshFirstItems()
    }

    /** The items become [list]. */
    fun reset(list: List<Playlist>?) = setItems(list)

    override fun add(obj: Playlist?) {
        super.add(obj)
        refreshFirstItems()
    }

    override fun getItemId(position: Int): Long = getItemAt(position).getPid()

    /**
     * hideMenu is passed as the holder's highlightCurrent flag and fromPlaylistId as its
     * playingPlaylistId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder = PlaylistViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false), hideMenu, fromPlaylistId)
        .apply {
            itemView.setOnClickListener { v -> currentItem()?.let { clickListener.onIdClick(v.id, it) } }
            // When the layout has no menu view, visibility and clicks are skipped.
            menuView?.isVisible = hideMenu.not()
            menuView?.setOnClickListener { v -> currentItem()?.let { clickListener.onIdClick(v.id, it) } }
        }
}
