/*
 * Yields up to one picture URL per post in a digest entry, and none for any other entry.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.dto.newsfeed.entries.Digest
import com.vtosters.lite.ui.posts.PostDisplayItem

/** A digest's grid (86): the first picture of each of its posts. */
class DigestGridPrefetchHelper : PrefetchHelper() {
    /**
     * Each post contributes its first attachment that has a picture. Posts without one are
     * skipped, so index i is not always post i.
     */
    private fun urls(item: PostDisplayItem) = (item.entry as? Digest)?.getItems().orEmpty()
        .mapNotNull { digestItem -> digestItem.getPost().getAttachments().orEmpty().firstNotNullOfOrNull { pictureOf(it) } }

    override fun getCount(item: PostDisplayItem): Int = urls(item).size

    override fun getUrl(item: PostDisplayItem, i: Int): String? = urls(item).getOrNull(i)
}
