/*
 * Yields the entry owner's photo as the row's only picture. A missing or empty photo gives a count
 * of 0, and getUrl answers only for index 0.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vtosters.lite.ui.posts.PostDisplayItem

/** A post's header (0, 20): its author's photo. */
class HeaderPrefetchHelper : PrefetchHelper() {
    override fun getCount(item: PostDisplayItem): Int = if (ownerPhotoOf(item.entry).isNullOrEmpty()) 0 else 1

    override fun getUrl(item: PostDisplayItem, i: Int): String? = if (i == 0) ownerPhotoOf(item.entry) else null
}
