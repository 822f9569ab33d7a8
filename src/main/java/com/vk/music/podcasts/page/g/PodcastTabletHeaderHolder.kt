/*
 * Tablet header row that builds a toolbar view controller delegate once, over its item view and
 * the screen contract, and hands each bound PodcastInfo to it to render.
 */
package com.vk.music.podcasts.page.g

import android.view.ViewGroup
import com.vk.dto.podcast.PodcastInfo
import com.vk.music.podcasts.page.PodcastScreenContract
import com.vk.music.podcasts.page.toolbar.PodcastPageToolbarViewControllerDelegate

class PodcastTabletHeaderHolder(
    group: ViewGroup,
    contract: PodcastScreenContract
) : PodcastPageRecyclerHolder<PodcastInfo>(2131559352, group) {

    private val toolbarDelegate = PodcastPageToolbarViewControllerDelegate(itemView, contract, true)

    override fun bind(item: PodcastInfo) {
        toolbarDelegate.bindPodcastInfo(item)
    }
}
