/*
 * Yields the owner photo and the first attachment picture of a post row, or none for an entry that
 * is not a Post.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.ui.posts.PostDisplayItem

/** A post of a digest's list (87): its author's photo and its first picture. */
class DigestListItemPrefetchHelper : PrefetchHelper() {
    private fun urls(item: PostDisplayItem): List<String> {
        val post = item.entry as? Post ?: return emptyList()
        // Yields up to two URLs, the owner photo first. If the photo is missing, the picture moves
        // to index 0.
        return listOfNotNull(ownerPhotoOf(post), post.getAttachments().orEmpty().firstNotNullOfOrNull { pictureOf(it) })
    }

    override fun getCount(item: PostDisplayItem): Int = urls(item).size

    override fun getUrl(item: PostDisplayItem, i: Int): String? = urls(item).getOrNull(i)
}
