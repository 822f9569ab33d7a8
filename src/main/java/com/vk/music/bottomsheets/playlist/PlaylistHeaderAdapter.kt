/*
 * Shows a single Playlist as the header row of a bottom sheet list. The row view is inflated once
 * and wrapped first in a PlaylistViewHolder, then in HeaderViewHolder, which adds a snippet line
 * and shows or hides the menu view. The clickable flag controls both the menu's visibility and
 * whether a click listener is attached; that listener sends the bound playlist to actionListener.
 * Stable ids come from the playlist's uniqueId.
 */
package com.vk.music.bottomsheets.playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.extensions.setTextOrHide
import com.vk.dto.music.Playlist
import com.vk.extensions.setVisible
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.ui.common.MusicDelegateViewHolder
import com.vk.music.ui.common.MusicSingleItemAdapter
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.common.formatting.PlaylistFormatter
import com.vk.music.m.m.PlaylistViewHolder
import com.vtosters.lite.R

class PlaylistHeaderAdapter(
    private val actionListener: MusicAction.ActionListener<Playlist>,
    private val clickable: Boolean
) : MusicSingleItemAdapter<Playlist, MusicViewHolder<Playlist>>()
{
    init {
        setHasStableIds(true)
    }

    /**
     * With stable ids turned on in init, every position returns the single item's uniqueId.
     */
    override fun getItemId(position: Int) = item.uniqueId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder<Playlist>
    {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.music_bottomsheet_header_playlist, parent, false)

        return HeaderViewHolder(PlaylistViewHolder(view), clickable)
            .apply {
                if (clickable) {
                    // The listener holds the view holder rather than a playlist, so a click
                    // reports whatever item is bound at the moment of the click.
                    view.setOnClickListener(ItemClickListener(this@apply))
                }
            }
    }

    private inner class ItemClickListener(
        private val playlistHeader: HeaderViewHolder
    ) : View.OnClickListener
    {

        override fun onClick(v: View)
        {
            // A click made before any item is bound finds null and is ignored.
            playlistHeader
                .item
                ?.let { actionListener.onItemClick(it) }
        }

    }

    /**
     * showMenu is read only once, in init, so showing or hiding the menu later takes a new holder.
     */
    class HeaderViewHolder(
        holder: MusicViewHolder<Playlist>,
        showMenu: Boolean
    ) : MusicDelegateViewHolder<Playlist>(holder)
    {
        private val snippetView = itemView.findViewById<TextView>(R.id.snippetView)

        init {
            val menuView = itemView.findViewById<View>(R.id.playlist_menu)
            menuView.setVisible(showMenu)
        }

        override fun bind(item: Playlist)
        {
            // Type 1 playlists show their year and genres; every other type shows the update time
            // instead.
            val snippet = if (item.type == 1)
                PlaylistFormatter.format(itemView.context, (item.year), item.genres)
            else
                PlaylistFormatter.format(itemView.context, (item.updateTime))


            snippetView.setTextOrHide(snippet)
        }
    }

}
