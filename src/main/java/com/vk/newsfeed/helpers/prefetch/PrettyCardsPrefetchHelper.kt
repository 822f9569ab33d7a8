/*
 * Yields the image URL of each card in a pretty-cards attachment row. Any other row, or an
 * attachment of another kind, yields none.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vtosters.lite.attachments.PrettyCardAttachment
import com.vtosters.lite.ui.posts.PostDisplayItem

/** An ad's cards (49): the picture of each card. */
class PrettyCardsPrefetchHelper : PrefetchHelper() {
    private fun urls(item: PostDisplayItem): List<String> {
        val cards = ((item as? AttachmentPostDisplayItem)?.attachment as? PrettyCardAttachment)?.cards.orEmpty()
        // Passes the largest possible width to getImageByWidth. Cards with no image, or with no
        // URL, are skipped, which shifts later cards down an index.
        return cards.mapNotNull { it.image?.getImageByWidth(Int.MAX_VALUE)?.url }
    }

    override fun getCount(item: PostDisplayItem): Int = urls(item).size

    override fun getUrl(item: PostDisplayItem, i: Int): String? = urls(item).getOrNull(i)
}
