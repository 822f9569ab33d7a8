/*
 * Yields one picture URL for a single-attachment row, or none.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vtosters.lite.ui.posts.PostDisplayItem

/** A row of one attachment: its picture. */
class AttachmentPrefetchHelper : PrefetchHelper() {
    /**
     * A row of any other item class, or an attachment with no picture, gives null. An empty URL
     * also gives a count of 0.
     */
    private fun url(item: PostDisplayItem) = pictureOf((item as? AttachmentPostDisplayItem)?.attachment)

    override fun getCount(item: PostDisplayItem): Int = if (url(item).isNullOrEmpty()) 0 else 1

    override fun getUrl(item: PostDisplayItem, i: Int): String? = if (i == 0) url(item) else null
}
