/*
 * Shows the picker's first screen: the user's own tracks, below a row that opens their playlists.
 * The adapters are built once per retained instance and reused each time the view is prepared.
 * Each preparation sets the bar for this screen, subscribes to the player and the host's shared
 * MusicLoader, and asks for the first page; onViewDestroyed undoes both subscriptions. Every
 * loader change redraws through updateContent.
 */
package com.vk.music.attach.a

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.lists.MergedAdapter
import com.vk.music.attach.loader.AttachListLoader
import com.vk.music.attach.state.Search
import com.vk.music.player.PlayerModel
import com.vk.music.ui.track.adapters.MusicSelectableTrackAdapter
import com.vk.music.view.v.ViewAdapter
import com.vtosters.lite.R

/**
 * The picker's first screen: a row that opens the user's playlists, then the tracks of the user's
 * music (the host's MusicLoader), page by page. Its search button opens the search over music;
 * its close button closes the picker.
 */
class MyMusicController : AttachMusicController(), AttachListLoader.Listener {

    private var tracksAdapter: MusicSelectableTrackAdapter? = null
    private var footerAdapter: ViewAdapter? = null
    private var mergedAdapter: MergedAdapter? = null
    private var placeholderAdapter: ViewAdapter? = null
    private var errorAdapter: ViewAdapter? = null
    private var emptyAdapter: ViewAdapter? = null
    private var playerListener: PlayerModel.ModelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance, and with it its adapters, is kept across recreation of the activity, which
        // is why onPrepareView builds them only while mergedAdapter is null.
        @Suppress("DEPRECATION")
        retainInstance = true
    }

    override fun onPrepareView(savedInstanceState: Bundle?) {
        super.onPrepareView(savedInstanceState)
        val host = attachHost
        val inflater = LayoutInflater.from(context)
        // Built on the first preparation only; later ones reuse these adapters and the items they
        // hold.
        if (mergedAdapter == null) {
            val tracks = MusicAdapterHelper.createSelectableAdapter(inflater, host, 1, host.playerModel, null)
            val footer = MusicAdapterHelper.createFooterAdapter(inflater, 2)
            // The first row opens the user's playlists, to pick from their tracks.
            val playlistsRow = ViewAdapter({ parent ->
                inflater.inflate(R.layout.music_attach_header, parent, false).apply {
                    id = R.id.music_attach_playlists
                    (this as android.widget.TextView).setText(R.string.music_attach_playlists)
                    setOnClickListener { openScreen(PlaylistsController::class.java) }
                }
            }, 3)
            tracksAdapter = tracks
            footerAdapter = footer
            mergedAdapter = MergedAdapter.create(playlistsRow, tracks, footer)
            placeholderAdapter = MusicAdapterHelper.createPlaceholderAdapter(inflater)
            // The retry view reloads the first page of the shared loader.
            errorAdapter = MusicAdapterHelper.createRetryAdapter(inflater) { host.musicLoader.reload() }
            emptyAdapter = MusicAdapterHelper.createEmptyAdapter(inflater)
        }
        host.searchIcon.setImageResource(R.drawable.ic_search_24)
        host.searchIcon.contentDescription = getString(R.string.music_attach_search)
        host.closeButton.setImageResource(R.drawable.music_attach_clear)
        host.closeButton.contentDescription = getString(R.string.music_attach_close)
        host.emptyView.visibility = View.VISIBLE
        host.emptyView.setText(R.string.music_attach_title)
        host.searchField.visibility = View.GONE
        // Shown again after the search, the bar drops its query and hides the field.
        host.resetSearch()
        // Back from the search: the search is closed.
        host.clearState(Search::class.java)

        // A new player listener each time; the one kept in playerListener is removed in
        // onViewDestroyed, so views that are gone get no redraws.
        val listener = host.bindPlayer(tracksAdapter)
        playerListener = listener
        host.playerModel.addModelListener(listener)
        host.musicLoader.addListener(this)
        updateContent()
        // Comes after addListener, so this load's result reaches updateContent; a list that is
        // already loaded or loading is not asked for again.
        host.musicLoader.loadIfNeeded()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        attachHost.musicLoader.removeListener(this)
        playerListener?.let { attachHost.playerModel.removeModelListener(it) }
        playerListener = null
    }

    override fun onLoaderChanged(loader: AttachListLoader<*>) = updateContent()

    private fun updateContent() {
        // Example: no items and an error shows the retry view; no items and no error, the
        // placeholder while loading; an empty list, the empty view; otherwise the playlists row,
        // the tracks, and a footer shown only while more pages can come.
        val host = attachHost ?: return
        val loader = host.musicLoader
        val tracks = loader.items
        val adapter: RecyclerView.Adapter<*>? = when {
            tracks == null -> if (loader.error != null) errorAdapter else placeholderAdapter
            tracks.isEmpty() -> emptyAdapter
            else -> {
                // The click listener is made with the current list as its play queue.
                tracksAdapter?.setClickListener(host.createClickListener(tracks))
                tracksAdapter?.setItems(tracks)
                footerAdapter?.setVisible(loader.canLoadMore)
                mergedAdapter
            }
        }
        // Refreshing stops once the loader has a list or an error, not while the first page is
        // still on its way.
        if (tracks != null || loader.error != null) host.setRefreshing(false)
        // Swaps the adapter only when the state calls for another one, so a new page keeps the
        // list where it is.
        if (host.adapter !== adapter) host.setAdapter(adapter)
    }

    override fun onSearchClicked() {
        // Puts the Search state in the host before opening, so it is there when the search screen
        // opens; coming back here clears it in onPrepareView.
        attachHost.putState(Search::class.java, Bundle().apply { putBoolean(Search.EXPANDED, true) })
        openScreen(MyMusicSearchController::class.java)
    }

    override fun onClearClicked() {
        // The right button closes the whole picker, not only this screen.
        attachHost.close()
    }

    override fun onPullToRefresh() {
        attachHost.musicLoader.reload()
    }

    override fun onLoadMore() {
        // The loader ignores this while a page is loading or after the last page.
        attachHost.musicLoader.loadMore()
    }
}
