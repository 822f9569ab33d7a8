/*
 * Shows the user's playlists in the picker from the host's shared PlaylistsLoader, and opens a
 * playlist's tracks when one is tapped. Its adapters are built once per retained instance. Each
 * preparation sets the bar with back on the left and search on the right, clears any search state,
 * subscribes to the loader and asks for the first page. Unlike the track screens, it holds no
 * player listener.
 */
package com.vk.music.attach.a

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.Playlist
import com.vk.lists.MergedAdapter
import com.vk.music.attach.loader.AttachListLoader
import com.vk.music.attach.state.Search
import com.vk.music.m.m.PlaylistAdapter
import com.vk.music.view.v.ViewAdapter
import com.vtosters.lite.R

/**
 * The user's playlists in the picker (the host's PlaylistsLoader): a tap opens the playlist's
 * tracks to pick from; the search button searches playlists; back returns to the user's music.
 */
class PlaylistsController : AttachMusicController(), AttachListLoader.Listener {

    private var playlistsAdapter: PlaylistAdapter? = null
    private var footerAdapter: ViewAdapter? = null
    private var mergedAdapter: MergedAdapter? = null
    private var placeholderAdapter: ViewAdapter? = null
    private var errorAdapter: ViewAdapter? = null
    private var emptyAdapter: ViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across activity recreation, so the adapters survive it.
        @Suppress("DEPRECATION")
        retainInstance = true
    }

    override fun onPrepareView(savedInstanceState: Bundle?) {
        super.onPrepareView(savedInstanceState)
        val host = attachHost
        val inflater = LayoutInflater.from(context)
        if (mergedAdapter == null) {
            // A tap hands the playlist to PlaylistMusicController in a Bundle under its
            // ARG_PLAYLIST key; a click without a playlist does nothing.
            val playlists = PlaylistAdapter(object : IdClickListener<Playlist> {
                override fun onIdClick(id: Int, data: Playlist?) {
                    val playlist = data ?: return
                    openScreen(PlaylistMusicController::class.java, Bundle().apply { putParcelable(PlaylistMusicController.ARG_PLAYLIST, playlist) })
                }
            }, R.layout.music_track_playlist_item, true)
            val footer = MusicAdapterHelper.createFooterAdapter(inflater, 2)
            playlistsAdapter = playlists
            footerAdapter = footer
            mergedAdapter = MergedAdapter.create(playlists, footer)
            placeholderAdapter = MusicAdapterHelper.createPlaceholderAdapter(inflater)
            errorAdapter = MusicAdapterHelper.createRetryAdapter(inflater) { host.playlistsLoader.reload() }
            // An empty list shows a text row saying there are no playlists, not the track screens'
            // empty view.
            emptyAdapter = MusicAdapterHelper.createTextAdapter(inflater, R.string.music_attach_no_playlists)
        }
        host.searchIcon.setImageResource(R.drawable.music_attach_back)
        host.searchIcon.contentDescription = getString(R.string.music_attach_back)
        host.closeButton.setImageResource(R.drawable.ic_search_24)
        host.closeButton.contentDescription = getString(R.string.music_attach_search)
        host.emptyView.visibility = View.VISIBLE
        host.emptyView.setText(R.string.music_attach_playlists)
        host.searchField.visibility = View.GONE
        // Coming back from the playlist search, its query and its Search state are dropped.
        host.resetSearch()
        host.clearState(Search::class.java)
        host.playlistsLoader.addListener(this)
        // Runs before loading, so a list the shared loader already holds shows at once.
        updateContent()
        host.playlistsLoader.loadIfNeeded()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        attachHost.playlistsLoader.removeListener(this)
    }

    override fun onLoaderChanged(loader: AttachListLoader<*>) = updateContent()

    private fun updateContent() {
        val host = attachHost ?: return
        val loader = host.playlistsLoader
        val playlists = loader.items
        val adapter: RecyclerView.Adapter<*>? = when {
            // Example: a failed first page shows retry, a pending one the placeholder, and no
            // playlists the text row.
            playlists == null -> if (loader.error != null) errorAdapter else placeholderAdapter
            playlists.isEmpty() -> emptyAdapter
            else -> {
                playlistsAdapter?.setItems(playlists)
                footerAdapter?.setVisible(loader.canLoadMore)
                mergedAdapter
            }
        }
        // Refreshing stops once there is a list or an error.
        if (playlists != null || loader.error != null) host.setRefreshing(false)
        // Swaps the adapter only when another one is due, so appended pages keep the scroll
        // position.
        if (host.adapter !== adapter) host.setAdapter(adapter)
    }

    /** The left button is back here. */
    override fun onSearchClicked() {
        closeHost()
    }

    /** The right button searches playlists. */
    override fun onClearClicked() {
        attachHost.putState(Search::class.java, Bundle().apply { putBoolean(Search.EXPANDED, true) })
        openScreen(PlaylistsSearchController::class.java)
    }

    override fun onBackPressed(): Boolean {
        // Returns true, so the activity's own back handling does not run as well.
        closeHost()
        return true
    }

    override fun onPullToRefresh() {
        attachHost.playlistsLoader.reload()
    }

    override fun onLoadMore() {
        // The loader ignores this while loading or after the last page.
        attachHost.playlistsLoader.loadMore()
    }
}
