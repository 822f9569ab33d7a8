/*
 * Shows one playlist's tracks to pick from, with the same content states as the user's music
 * screen: placeholder, retry, empty, or tracks with a footer. Each time the view is prepared, it
 * points the host's shared PlaylistMusicLoader at the playlist from its arguments and then asks
 * for the first page. The left bar button works as back, and the right one closes the whole
 * picker.
 */
package com.vk.music.attach.a

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.music.Playlist
import com.vk.lists.MergedAdapter
import com.vk.music.attach.loader.AttachListLoader
import com.vk.music.player.PlayerModel
import com.vk.music.ui.track.adapters.MusicSelectableTrackAdapter
import com.vk.music.view.v.ViewAdapter
import com.vtosters.lite.R

/**
 * The tracks of one playlist (its argument [ARG_PLAYLIST]) to pick from, through the host's
 * PlaylistMusicLoader; back returns to the screen that opened it.
 */
class PlaylistMusicController : AttachMusicController(), AttachListLoader.Listener {

    private var tracksAdapter: MusicSelectableTrackAdapter? = null
    private var footerAdapter: ViewAdapter? = null
    private var mergedAdapter: MergedAdapter? = null
    private var placeholderAdapter: ViewAdapter? = null
    private var errorAdapter: ViewAdapter? = null
    private var emptyAdapter: ViewAdapter? = null
    private var playerListener: PlayerModel.ModelListener? = null

    /**
     * Read from the arguments on every use; when the screen got none, it is null, which leaves the
     * title empty and the loader as it was.
     */
    private val playlist: Playlist? get() = arguments?.getParcelable(ARG_PLAYLIST)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across activity recreation, so the adapters built in onPrepareView survive it.
        @Suppress("DEPRECATION")
        retainInstance = true
    }

    override fun onPrepareView(savedInstanceState: Bundle?) {
        super.onPrepareView(savedInstanceState)
        val host = attachHost
        val inflater = LayoutInflater.from(context)
        // Only the first preparation builds the adapters; there is no playlists row here, so the
        // merged list is the tracks, then the footer.
        if (mergedAdapter == null) {
            val tracks = MusicAdapterHelper.createSelectableAdapter(inflater, host, 1, host.playerModel, null)
            val footer = MusicAdapterHelper.createFooterAdapter(inflater, 2)
            tracksAdapter = tracks
            footerAdapter = footer
            mergedAdapter = MergedAdapter.create(tracks, footer)
            placeholderAdapter = MusicAdapterHelper.createPlaceholderAdapter(inflater)
            // Retry reloads the first page of the shared playlist loader.
            errorAdapter = MusicAdapterHelper.createRetryAdapter(inflater) { host.playlistMusicLoader.reload() }
            emptyAdapter = MusicAdapterHelper.createEmptyAdapter(inflater)
        }
        host.searchIcon.setImageResource(R.drawable.music_attach_back)
        host.searchIcon.contentDescription = getString(R.string.music_attach_back)
        host.closeButton.setImageResource(R.drawable.music_attach_clear)
        host.closeButton.contentDescription = getString(R.string.music_attach_close)
        host.emptyView.visibility = View.VISIBLE
        // The bar title is the playlist's.
        host.emptyView.text = playlist?.title
        host.searchField.visibility = View.GONE

        // The listener kept here is removed from the player in onViewDestroyed.
        val listener = host.bindPlayer(tracksAdapter)
        playerListener = listener
        host.playerModel.addModelListener(listener)
        host.playlistMusicLoader.addListener(this)
        // Set before loadIfNeeded, so the loader has this playlist when it is asked for its first
        // page.
        playlist?.let { host.playlistMusicLoader.setPlaylist(it) }
        updateContent()
        // Does nothing while the loader's list is loaded or loading.
        host.playlistMusicLoader.loadIfNeeded()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        attachHost.playlistMusicLoader.removeListener(this)
        playerListener?.let { attachHost.playerModel.removeModelListener(it) }
        playerListener = null
    }

    override fun onLoaderChanged(loader: AttachListLoader<*>) = updateContent()

    private fun updateContent() {
        val host = attachHost ?: return
        val loader = host.playlistMusicLoader
        val tracks = loader.items
        val adapter: RecyclerView.Adapter<*>? = when {
            // Example: a failed first page shows retry, a pending one the placeholder, and a
            // playlist with no tracks the empty view.
            tracks == null -> if (loader.error != null) errorAdapter else placeholderAdapter
            tracks.isEmpty() -> emptyAdapter
            else -> {
                // Rows play with the whole loaded list as their queue.
                tracksAdapter?.setClickListener(host.createClickListener(tracks))
                tracksAdapter?.setItems(tracks)
                footerAdapter?.setVisible(loader.canLoadMore)
                mergedAdapter
            }
        }
        // Refreshing stops once there is a list or an error.
        if (tracks != null || loader.error != null) host.setRefreshing(false)
        // Sets the list's adapter again only when a different one is due.
        if (host.adapter !== adapter) host.setAdapter(adapter)
    }

    override fun onSearchClicked() {
        // The left button, drawn as back, acts as back.
        closeHost()
    }

    override fun onClearClicked() {
        // Closes the whole picker, not only this screen.
        attachHost.close()
    }

    override fun onBackPressed(): Boolean {
        // Returns true, so the activity does not run its own back handling as well.
        closeHost()
        return true
    }

    override fun onPullToRefresh() {
        attachHost.playlistMusicLoader.reload()
    }

    override fun onLoadMore() {
        // The loader ignores this while loading or after the last page.
        attachHost.playlistMusicLoader.loadMore()
    }

    companion object {
        /**
         * The key under which the opening screen puts the Playlist.
         */
        const val ARG_PLAYLIST = "PlaylistMusicController.arg.playlist"
    }
}
