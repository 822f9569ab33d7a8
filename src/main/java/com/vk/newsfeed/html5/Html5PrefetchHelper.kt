/*
 * Tells the prefetcher which images of a feed item to fetch early. For an Html5Entry that is one
 * image, the icon image chosen for the largest possible width; other entries, and icons without a
 * URL, give none.
 */
package com.vk.newsfeed.html5

import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.newsfeed.helpers.prefetch.PrefetchHelper
import com.vtosters.lite.ui.posts.PostDisplayItem

/** A web block's ad (102): its icon. */
class Html5PrefetchHelper : PrefetchHelper() {
    private fun url(item: PostDisplayItem) = (item.entry as? Html5Entry)?.icon?.getImageByWidth(Int.MAX_VALUE)?.url

    override fun getCount(item: PostDisplayItem): Int = if (url(item).isNullOrEmpty()) 0 else 1

    override fun getUrl(item: PostDisplayItem, i: Int): String? = if (i == 0) url(item) else null
}
