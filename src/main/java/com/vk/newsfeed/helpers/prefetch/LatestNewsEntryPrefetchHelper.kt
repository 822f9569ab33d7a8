/*
 * Yields the owner photo of each item in a latest-news entry, skipping items without an owner or a
 * photo. Any other entry yields none.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.dto.newsfeed.entries.LatestNews
import com.vtosters.lite.ui.posts.PostDisplayItem

/** The latest news block (30): the photo of each item's author. */
class LatestNewsEntryPrefetchHelper : PrefetchHelper() {
    private fun urls(item: PostDisplayItem) = (item.entry as? LatestNews)?.getItems().orEmpty().mapNotNull { ownerPhotoOf(it) }

    override fun getCount(item: PostDisplayItem): Int = urls(item).size

    override fun getUrl(item: PostDisplayItem, i: Int): String? = urls(item).getOrNull(i)
}
