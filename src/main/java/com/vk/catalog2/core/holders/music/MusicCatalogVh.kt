/*
 * Shows a music catalog screen: a vertical list of an owner's tracks, a horizontal row of that
 * owner's playlists, and a search field whose search action replaces the list with search results.
 * bind starts both loads. It takes the owner id from MusicCatalogConfiguration when the
 * configuration is one, and from the generic owner id otherwise. load is the single funnel for
 * every track request, so only one track subscription lives at a time. The query field doubles as
 * the search-mode flag: non-null means results are shown, and both the empty-view rule and
 * onBackPressed read it.
 */
package com.vk.catalog2.core.holders.music

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.api.music.CatalogGetAudioSearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.events.common.CatalogBlocksEvent
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.api.audio.AudioGetPlaylists
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.sections.types.MusicSectionPlaylistHolder
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.e.MusicCatalogConfiguration
import com.vk.music.k.MusicSuggestionModel
import com.vk.music.logger.MusicLogger
import com.vk.music.ui.common.formatting.MusicTrackFormatter
import com.vtosters.lite.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * The music catalog: a search field over the owner's tracks; a search shows the tracks found (or
 * that nothing was found) until back is pressed. A tap on a track plays the list from it.
 */
class MusicCatalogVh(
    private val fragment: Fragment,
    private val configuration: CatalogConfiguration,
    private val params: CatalogEntryPointParams,
    private val searchRequestFactory: CatalogGetAudioSearchRequestFactory,
    private val suggestionModel: MusicSuggestionModel,
    private val searchReferrer: String?
) : CatalogScrollableViewHolder {

    /**
     * Created once per holder from the shared factory. Track taps and the playlist holders both
     * use it, and unbind calls onDestroy on it.
     */
    private val playerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
    private val adapter = TracksAdapter()
    private val playlistsAdapter = PlaylistsAdapter()
    /**
     * Kept apart from disposable so that a new track load or search never cancels the playlist
     * request, and the other way round.
     */
    private var playlistsRequest: Disposable? = null
    private var recycler: RecyclerView? = null
    private var searchField: EditText? = null
    private var emptyView: TextView? = null
    /**
     * Non-null exactly while search results are shown: search sets it and onBackPressed clears it.
     */
    private var query: String? = null
    /**
     * The one live track subscription. load disposes it before replacing it, so a late answer from
     * an older request cannot overwrite newer results.
     */
    private var disposable: Disposable? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.music_catalog, parent, false)
        emptyView = view.findViewById(R.id.music_catalog_empty)
        // Views are looked up once here. Until createView runs, these fields stay null and the ?.
        // calls elsewhere skip their UI updates.
        recycler = view.findViewById<RecyclerView>(R.id.music_catalog_list).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        view.findViewById<RecyclerView>(R.id.music_catalog_playlists).also {
            it.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            it.adapter = playlistsAdapter
        }
        searchField = view.findViewById<EditText>(R.id.music_catalog_search).also {
            // Only the search action is consumed; returning false for other actions leaves them to
            // the default handling. Searches typed here pass a null search context.
            it.setOnEditorActionListener { field, actionId, _ ->
                val handled = actionId == EditorInfo.IME_ACTION_SEARCH
                if (handled) search(field.text.toString(), null)
                handled
            }
        }
        return view
    }

    override fun bind(block: UIBlock) {
        // If the configuration is a MusicCatalogConfiguration but its catalog owner id is null,
        // the elvis falls back to configuration.getOwnerId(). Any other configuration always uses
        // getOwnerId().
        val ownerId = (configuration as? MusicCatalogConfiguration)?.getCatalogOwnerId() ?: configuration.getOwnerId()
        load(configuration.getRequestFactory().loadTracks(ownerId))
        // Disposing first keeps repeated binds from leaving earlier playlist requests running. At
        // most PLAYLISTS_COUNT playlists are asked for, starting at offset 0.
        playlistsRequest?.dispose()
        playlistsRequest = AudioGetPlaylists(ownerId, 0, PLAYLISTS_COUNT).toUiObservable()
            .subscribe({ playlistsAdapter.setItems(it) }, { MusicLogger.e(it) })
        // A non-empty referrer starts a search at once. load disposes the owner-track load started
        // above, so the search results win over the owner's tracks.
        if (!searchReferrer.isNullOrEmpty()) search(searchReferrer, null)
    }

    override fun unbind() {
        disposable?.dispose()
        playlistsRequest?.dispose()
        playerModel.onDestroy()
    }

    override fun scrollToTop() {
        recycler?.scrollToPosition(0)
    }

    fun search(query: String, searchContext: String?) {
        // Set before load so the result callback sees search mode and can show the empty view when
        // nothing is found.
        this.query = query
        // setText does not fire the editor action listener, so this does not loop back into
        // search.
        searchField?.setText(query)
        load(searchRequestFactory.search(query))
        // Posts an event on the holder's events bus that names only the search factory's local
        // block id.
        params.eventsBus().post(CatalogBlocksEvent(CatalogBlocksEvent.Data(listOf(searchRequestFactory.localBlockId))))
    }

    /** Back from a search shows the owner's tracks again. */
    fun onBackPressed(): Boolean {
        // Returning false when no search is active lets the caller handle back itself.
        if (query == null) return false
        query = null
        // query is cleared before the reload, so an empty owner list afterwards keeps the empty
        // view hidden.
        searchField?.setText("")
        val ownerId = (configuration as? MusicCatalogConfiguration)?.getCatalogOwnerId() ?: configuration.getOwnerId()
        load(configuration.getRequestFactory().loadTracks(ownerId))
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    private fun load(tracks: Observable<List<MusicTrack>>) {
        disposable?.dispose()
        // No scheduler is applied here, so the adapter and view updates run wherever the given
        // observable emits.
        disposable = tracks.subscribe({
            adapter.tracks = it
            adapter.notifyDataSetChanged()
            // A search that returns an empty list shows the empty view. The owner's own empty
            // track list keeps it hidden, because query is null then.
            emptyView?.visibility = if (it.isEmpty() && query != null) View.VISIBLE else View.GONE
        }, { MusicLogger.e(it) })
    }

    /** The owner's playlists in a row; a tap opens the playlist's screen, its menu the playlist's sheet. */
    private inner class PlaylistsAdapter : MusicAdapter<Playlist, MusicSectionPlaylistHolder>() {
        /**
         * Each playlist holder gets the shared player model and a launch context built from the
         * configuration's ref.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicSectionPlaylistHolder =
            MusicSectionPlaylistHolder.createExpanded(parent, playerModel, Music.Dependencies.boomModel).also {
                it.setPlaybackLaunchContext(MusicPlaybackLaunchContext.fromSource(configuration.getRef()))
            }
    }

    /**
     * The whole list is swapped from load, followed by notifyDataSetChanged, so there are no
     * per-item updates.
     */
    private inner class TracksAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var tracks: List<MusicTrack> = emptyList()

        override fun getItemCount() = tracks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_catalog_track, parent, false)) {}

        /**
         * The track is captured at bind time, but the tracks property is read when the tap
         * happens. The player therefore gets the current full list and starts from the tapped
         * track.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val track = tracks[position]
            val view = holder.itemView
            // The title is formatted with the text_secondary theme attribute handed to the
            // formatter.
            view.findViewById<TextView>(R.id.music_track_title).text = MusicTrackFormatter.formatTitle(view.context, track, R.attr.text_secondary)
            view.findViewById<TextView>(R.id.music_track_artist).text = MusicTrackFormatter.formatArtist(track)
            view.setOnClickListener {
                playerModel.playTrack(track, tracks, MusicPlaybackLaunchContext.fromSource(configuration.getRef()))
            }
        }
    }

    companion object {
        /**
         * Page size of the playlists request made in bind.
         */
        private const val PLAYLISTS_COUNT = 20
    }
}
