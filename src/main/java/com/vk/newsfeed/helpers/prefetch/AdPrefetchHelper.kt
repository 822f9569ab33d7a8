/*
 * A prefetch helper for ad entries. It lists the picture URLs of the media attachment, then of the
 * other attachments, dropping any without a picture.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vtosters.lite.ui.posts.PostDisplayItem

/** An ad (12): the picture of its media and of each of its attachments. */
class AdPrefetchHelper : PrefetchHelper() {
    private fun urls(item: PostDisplayItem): List<String> {
        val ad = item.entry as? ShitAttachment ?: return emptyList()
        // The media attachment comes first, so index 0 is its picture when it has one. Counts and
        // indices refer to this filtered list, which is rebuilt on every call.
        return (listOfNotNull(ad.getMediaAttachment()) + ad.getAttachments().orEmpty()).mapNotNull { pictureOf(it) }
    }

    override fun getCount(item: PostDisplayItem): Int = urls(item).size

    override fun getUrl(item: PostDisplayItem, i: Int): String? = urls(item).getOrNull(i)
}
