/*
 * Binds a PodcastInfo as the trailer row and, when tapped, plays its track with the podcast page's
 * launch context.
 */
package com.vk.music.podcasts.page.g

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.podcast.PodcastInfo
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.podcasts.page.PodcastScreenContract
import com.vtosters.lite.R

/** The podcast's trailer: its title; a tap plays it. */
class PodcastTrailerHolder(group: ViewGroup, private val contract: PodcastScreenContract) :
    PodcastPageRecyclerHolder<PodcastInfo>(R.layout.podcast_page_trailer, group) {

    private val titleView = itemView.findViewById<TextView>(R.id.title)

    init {
        // The listener reads the holder's current item, so a tap plays whatever was bound last;
        // without a track nothing happens.
        itemView.setOnClickListener {
            item?.track?.let { contract.playTrack(it, MusicPlaybackLaunchContext.PODCAST_PAGE) }
        }
    }

    override fun bind(item: PodcastInfo) {
        super.bind(item)
        titleView.text = item.track?.title
    }
}
