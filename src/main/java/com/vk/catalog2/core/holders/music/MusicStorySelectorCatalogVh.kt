/*
 * Shows a music picker as one RecyclerView whose rows show rebuilds from scratch on every state
 * change. The state is blocks (the loaded catalog), section (one block opened alone), and
 * searchOpened with found (null until a search answers). show picks what to draw in a fixed
 * priority: search results, then an empty open search, then the section, then the whole catalog. A
 * single request field serves both the catalog load and searches, so starting one cancels the
 * other. Callers drive the search from outside through openSearch, showSearchLoading, search and
 * clearSearchResults.
 */
package com.vk.catalog2.core.holders.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.blocks.UIBlockMusicTrack
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.dto.music.MusicTrack
import com.vk.music.stories.MusicStoriesCatalogConfiguration
import com.vtosters.lite.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The story editor's music sheet: the audio story catalog (each block's title, then its tracks),
 * one block alone once its title was tapped (a section), and the tracks found while the search is
 * open. A track's tap and its "listen" button go to the screen's click listener as a
 * [UIBlockMusicTrack] (the button with its view id).
 */
class MusicStorySelectorCatalogVh(
    private val configuration: MusicStoriesCatalogConfiguration,
    private val params: CatalogEntryPointParams,
    private val startInSearch: Boolean
) : CatalogViewHolder {

    /**
     * Flat row model for the one adapter. Title rows carry their whole block so a tap can open it.
     */
    private sealed class Row {
        class Title(val block: UIBlockList) : Row()
        class Track(val track: MusicTrack) : Row()
    }

    private val adapter = RowsAdapter()
    private var blocks: List<UIBlockList> = emptyList()
    private var section: UIBlockList? = null
    private var searchOpened = false
    /**
     * null means no answer yet, which differs from an empty list: only an empty list shows the
     * empty view.
     */
    private var found: List<MusicTrack>? = null
    private var progress: View? = null
    private var empty: View? = null
    private var request: Disposable? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.music_story_selector, parent, false)
        view.findViewById<RecyclerView>(R.id.music_story_selector_list).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        progress = view.findViewById(R.id.music_story_selector_progress)
        empty = view.findViewById(R.id.music_story_selector_empty)
        // Loading starts in createView, not in bind, which does nothing. With startInSearch the
        // search state is set at once, so the catalog stays hidden once it arrives.
        loadCatalog()
        if (startInSearch) openSearch()
        return view
    }

    override fun bind(block: UIBlock) = Unit

    override fun unbind() {
        request?.dispose()
    }

    private fun loadCatalog() {
        request?.dispose()
        progress?.visibility = View.VISIBLE
        // Loads from offset 0 under the fixed ref, and results are moved to the main thread before
        // the views change.
        request = configuration.loadAudioStory(0, REF).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Blocks without tracks are dropped, so no title ever shows with nothing under it.
            blocks = it.data.blocks.filter { block -> block.tracks.isNotEmpty() }
            progress?.visibility = View.GONE
            show()
        }, {
            progress?.visibility = View.GONE
            show()
        })
    }

    /** The rows of the state the sheet is in. */
    private fun show() {
        val rows = ArrayList<Row>()
        val tracks = found
        when {
            // With the search open and found = [a, b], the list gets two track rows. With the
            // search open and found null, it gets no rows at all.
            searchOpened && tracks != null -> tracks.mapTo(rows) { Row.Track(it) }
            searchOpened -> Unit
            // section is read again with !! because it is a mutable property, and Kotlin does not
            // smart-cast such properties.
            section != null -> section!!.tracks.mapTo(rows) { Row.Track(it) }
            else -> blocks.forEach { block ->
                rows.add(Row.Title(block))
                block.tracks.mapTo(rows) { Row.Track(it) }
            }
        }
        adapter.rows = rows
        adapter.notifyDataSetChanged()
        // Shown only for an answered search that found nothing, never in catalog or section mode.
        empty?.visibility = if (searchOpened && tracks != null && tracks.isEmpty()) View.VISIBLE else View.GONE
    }

    fun isSearchOpened() = searchOpened

    /** The search in place of the catalog, with nothing found yet. */
    fun openSearch() {
        searchOpened = true
        // Results of an earlier search are dropped so they do not show in the new one.
        found = null
        show()
    }

    fun clearSearchResults() {
        // Also cancels a request still running, so its answer cannot refill the list.
        request?.dispose()
        found = null
        progress?.visibility = View.GONE
        show()
    }

    fun showSearchLoading() {
        // Only shows the spinner. The callbacks of search hide it again.
        progress?.visibility = View.VISIBLE
    }

    /** Looks for [query] among the tracks (audio.search) and shows what is found. */
    fun search(query: String) {
        request?.dispose()
        // Unlike loadCatalog, no observeOn is applied here.
        request = configuration.getRequestFactory().search(query).subscribe({
            progress?.visibility = View.GONE
            // Results that arrive after the search was closed are not stored, so they cannot
            // replace the catalog.
            if (searchOpened) {
                found = it
                show()
            }
        }, {
            progress?.visibility = View.GONE
            // An error counts as nothing found, so the empty view shows if the search is open.
            // found is set even when the search is closed, but show ignores it then.
            found = emptyList()
            show()
        })
    }

    /** The catalog itself again: no search, no section. */
    fun showCatalog() {
        searchOpened = false
        found = null
        section = null
        show()
    }

    /** Opens the block titled [title] alone. */
    fun openSection(title: String?) {
        // Titles are compared with ==, so a null title matches a block whose title is null. With
        // no match, nothing changes. Opening a section also closes the search.
        section = blocks.firstOrNull { it.title == title } ?: return
        searchOpened = false
        show()
    }

    /** Back from a section or the search to the catalog; false when the catalog shows already. */
    fun navigateBack(): Boolean {
        if (section == null && !searchOpened) return false
        showCatalog()
        return true
    }

    private inner class RowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var rows: List<Row> = emptyList()

        override fun getItemCount() = rows.size

        /**
         * Returns 0 for title rows and 1 for track rows, and onCreateViewHolder builds a different
         * view for each.
         */
        override fun getItemViewType(position: Int) = if (rows[position] is Row.Title) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = if (viewType == 0) {
                TextView(parent.context).apply {
                    textSize = 17f
                    // setPadding takes raw pixels, so this spacing does not scale with screen
                    // density.
                    setPadding(48, 36, 48, 12)
                }
            } else {
                inflater.inflate(R.layout.music_story_selector_track, parent, false)
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is Row.Title -> (holder.itemView as TextView).apply {
                    text = row.block.title
                    setOnClickListener {
                        // The block title is passed as both title arguments. A null router means
                        // the tap does nothing.
                        params.router()?.openSection(context, configuration, row.block.title, row.block.title)
                    }
                }
                is Row.Track -> {
                    val view = holder.itemView
                    view.findViewById<TextView>(R.id.music_story_selector_title).text = row.track.title
                    view.findViewById<TextView>(R.id.music_story_selector_artist).text = row.track.artist
                    val block = UIBlockMusicTrack(row.track)
                    // The row and its button report the same block; the listener tells them apart
                    // by the clicked view's id.
                    view.setOnClickListener { params.onClickListener()?.onBlockClick(it.id, block) }
                    view.findViewById<View>(R.id.music_playlist_next).setOnClickListener {
                        params.onClickListener()?.onBlockClick(it.id, block)
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * Source string passed to loadAudioStory.
         */
        const val REF = "music_stories"
    }
}
