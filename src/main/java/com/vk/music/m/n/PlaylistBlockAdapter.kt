/*
 * Shows a horizontally scrolling row of playlists as one item in a music list. onCreateViewHolder
 * picks one of two layouts based on the theme check, sets the header text and click listener, and
 * attaches the shared playlistAdapter to a nested RecyclerView. The layout manager it creates is
 * kept so that scrollToTop can reset the row later. updatePlaylist changes data only through
 * playlistAdapter.
 */
package com.vk.music.m.n

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.Screen
import com.vk.dto.music.Playlist
import com.vk.extensions.setVisible
import com.vk.lists.l0.SpacesItemDecoration
import com.vk.music.m.m.PlaylistAdapter
import com.vk.music.ui.common.MusicNoOpViewHolder
import com.vk.music.ui.common.MusicSingleItemAdapter

class PlaylistBlockAdapter(
        private val clickListener: View.OnClickListener,
        private val playlistAdapter: PlaylistAdapter,
        private val showSeparator: Boolean
) : MusicSingleItemAdapter<Any, MusicNoOpViewHolder>() {

    /**
     * Null until onCreateViewHolder runs, so scrollToTop does nothing before then. Each new view
     * replaces it, so only the latest row is scrolled.
     */
    private var layoutManager: LinearLayoutManager? = null

    fun scrollToTop() {
        layoutManager?.scrollToPosition(0)
    }

    fun updatePlaylist(playlist: Playlist) {
        // indexOfFirst gives -1 when no item shares the uniqueId, so unknown playlists are
        // ignored. Only the first match is replaced.
        val playlistPos = playlistAdapter.items.indexOfFirst { it.uniqueId == playlist.uniqueId }
        if (playlistPos >= 0) playlistAdapter[playlistPos] = playlist
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MusicNoOpViewHolder {
        val context = viewGroup.context
        val inflater = LayoutInflater.from(context)
        val layoutId =
                if (MilkshakeHelper.isEnabled()) {
                    2131559278
                } else {
                    2131559277
                }
        val view = inflater.inflate(layoutId, viewGroup, false)
        view.findViewById<TextView>(2131363972).setText(2131888285)
        view.findViewById<View>(2131364020).setOnClickListener(clickListener)

        // The separator is only shown with the Milkshake theme
        view.findViewById<View>(2131364842).setVisible(MilkshakeHelper.isEnabled() && showSeparator)

        // A new manager is made for each view because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view.findViewById<RecyclerView>(2131363475).apply {
            setHasFixedSize(true)
            layoutManager = this@PlaylistBlockAdapter.layoutManager
            adapter = playlistAdapter
            addItemDecoration(SpacesItemDecoration(Screen.dp(12)))
            // Keeps the inner horizontal list from sending nested scroll events to the parent
            // list.
            isNestedScrollingEnabled = false
        }

        return MusicNoOpViewHolder(view)
    }
}
