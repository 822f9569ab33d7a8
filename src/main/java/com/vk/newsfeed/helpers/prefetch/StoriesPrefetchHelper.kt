/*
 * Feeds the prefetcher one picture address per stories container, taken from each container's
 * first story. getCount and getUrl both rebuild the same list from the item.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.dto.newsfeed.entries.Stories
import com.vtosters.lite.ui.posts.PostDisplayItem

/** The stories strip (91): the picture of each author's first story. */
class StoriesPrefetchHelper : PrefetchHelper() {
    /**
     * Containers with no story or no image are dropped, so index i counts only the addresses kept.
     */
    private fun urls(item: PostDisplayItem) = (item.entry as? Stories)?.items.orEmpty()
        .mapNotNull { container -> container.getStoryEntries().firstOrNull()?.getImageUrl(false) }

    override fun getCount(item: PostDisplayItem): Int = urls(item).size

    override fun getUrl(item: PostDisplayItem, i: Int): String? = urls(item).getOrNull(i)
}
