/*
 * Yields the picture URL of each attachment of a multi-attachment row, in order, skipping
 * attachments without one. A row of any other item class yields none.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.newsfeed.h0.AttachmentsPostDisplayItem
import com.vtosters.lite.ui.posts.PostDisplayItem

/** A post's grid of photos and videos (5): the picture of each. */
class ImageAttachmentsPrefetchHelper : PrefetchHelper() {
    private fun urls(item: PostDisplayItem) = (item as? AttachmentsPostDisplayItem)?.attachments.orEmpty().mapNotNull { pictureOf(it) }

    override fun getCount(item: PostDisplayItem): Int = urls(item).size

    override fun getUrl(item: PostDisplayItem, i: Int): String? = urls(item).getOrNull(i)
}
