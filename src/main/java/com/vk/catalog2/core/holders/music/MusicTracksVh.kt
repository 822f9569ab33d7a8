/*
 * Renders a block's tracks as plain child views of a LinearLayout instead of a RecyclerView. bind
 * rebuilds every row from scratch with MusicTrackHolderBuilder. All rows share one click listener
 * that plays the block's full track list from the tapped track.
 */
package com.vk.catalog2.core.holders.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.ui.track.MusicTrackHolderBuilder
import com.vtosters.lite.R

/** A block's tracks, one row each under the block's title; a tap plays the block from that track. */
class MusicTracksVh(private val params: CatalogEntryPointParams, private val ref: String?) : CatalogViewHolder {

    private var container: LinearLayout? = null
    private var titleView: TextView? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.catalog_music_tracks_block, parent, false)
        container = view.findViewById(R.id.catalog_block_items)
        titleView = view.findViewById(R.id.catalog_block_title)
        return view
    }

    override fun bind(block: UIBlock) {
        // Nothing is drawn before createView has found the container.
        val list = container ?: return
        // A block that is not a UIBlockList gives no tracks and no title, so the list is only
        // emptied.
        val tracks = (block as? UIBlockList)?.tracks.orEmpty()
        titleView?.text = (block as? UIBlockList)?.title
        // A null or empty title hides the title view, and any other text shows it.
        titleView?.visibility = if (titleView?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Old rows are removed first, so binding again does not stack rows.
        list.removeAllViews()
        val clicks = object : IdClickListener<MusicTrack> {
            override fun onIdClick(id: Int, data: MusicTrack?) {
                // A click with no track is ignored. The launch context comes from the ref given to
                // the constructor.
                if (data != null) params.playerModel().playTrack(data, tracks, MusicPlaybackLaunchContext.fromSource(ref))
            }
        }
        for ((i, track) in tracks.withIndex()) {
            val holder = MusicTrackHolderBuilder<MusicTrack>()
                .withActions(MusicTrackHolderBuilder.defaultActions())
                .playerModel(params.playerModel())
                .fullMode()
                .clickListener(clicks)
                .build(list)
            // Each holder is bound with its track and that track's position in the block.
            holder.bind(track, i)
            list.addView(holder.itemView)
        }
    }

    override fun unbind() {
        container?.removeAllViews()
    }
}
