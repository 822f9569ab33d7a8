/*
 * Shows a section as one flat list of tracks. Each page the presenter delivers is flattened, block
 * by block, into the adapter's track list, and a reload starts that list afresh. createView binds
 * the pagination helper built from paginationBuilder to the list view. unbind detaches the
 * presenter and unbinds the helper. bind ignores its block, because the content comes only from
 * the presenter.
 */
package com.vk.catalog2.core.holders.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.api.dto.CatalogSection
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockMusicTrack
import com.vk.catalog2.core.holders.common.CatalogPaginatedListViewHolder
import com.vk.catalog2.core.presenters.CatalogPaginationListPresenter
import com.vk.dto.music.MusicTrack
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.buildAndBindPaginationHelper
import com.vtosters.lite.R

/**
 * A catalog section as one vertical list of its blocks' tracks, loaded page by page by
 * [presenter] through [paginationBuilder]; pull to refresh where [swipeRefreshEnabled]. A track's
 * tap goes to the screen's click listener.
 */
class VerticalListVh(
    private val configuration: CatalogConfiguration,
    private val paginationBuilder: PaginationHelper.Builder,
    private val presenter: CatalogPaginationListPresenter<CatalogResponse<CatalogSection>>,
    private val params: CatalogEntryPointParams,
    private val swipeRefreshEnabled: Boolean
) : CatalogPaginatedListViewHolder {

    private val adapter = TracksAdapter()
    private var helper: PaginationHelper? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = RecyclerPaginatedView(inflater.context)
        view.setSwipeRefreshEnabled(swipeRefreshEnabled)
        view.setAdapter(adapter)
        // Attached before the helper is bound, so any page delivered once paging starts already
        // has a callback.
        presenter.attach { page, isReload ->
            if (isReload) adapter.tracks.clear()
            // A page of two blocks with 3 and 2 tracks adds 5 rows. A reload of that page ends
            // with those 5 only, and a next page appends after them.
            page.data.blocks.flatMapTo(adapter.tracks) { it.tracks }
            // The whole list is redrawn on every page.
            adapter.notifyDataSetChanged()
        }
        helper = paginationBuilder.buildAndBindPaginationHelper(view)
        return view
    }

    override fun bind(block: UIBlock) = Unit

    override fun unbind() {
        presenter.detach()
        helper?.unbind()
    }

    private inner class TracksAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PaginationHelper.PaginationListener {
        /**
         * Grows with each page and is emptied only by a reload.
         */
        val tracks = ArrayList<MusicTrack>()

        override fun isEmpty() = tracks.isEmpty()

        override fun getItemCount() = tracks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_story_selector_track, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val track = tracks[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.music_story_selector_title).text = track.title
            view.findViewById<TextView>(R.id.music_story_selector_artist).text = track.artist
            // A new block on every bind, whose id is the track's full id.
            val block = UIBlockMusicTrack(track)
            // A null click listener makes taps do nothing.
            view.setOnClickListener { params.onClickListener()?.onBlockClick(it.id, block) }
            // The row and its next view report to the same listener, told apart only by the
            // clicked view's id.
            view.findViewById<View>(R.id.music_playlist_next).setOnClickListener { params.onClickListener()?.onBlockClick(it.id, block) }
        }
    }
}
