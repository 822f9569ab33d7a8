/*
 * The base class of the row prefetch helpers. Subclasses map a display item to an indexed list of
 * picture URLs. Most build that list in a private function that both getCount and getUrl call, so
 * the two always agree. The protected companion shares pictureOf and ownerPhotoOf, which map an
 * attachment or an entry's owner to a URL, or to null when there is none.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Ownable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.ThumbAttachment
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * The pictures a row of the feed will show, so that a list can load them before the row comes
 * on screen: how many ([getCount]) and the address of each ([getUrl]). PrefetchHelperFactory
 * picks the helper of a row by its kind.
 */
abstract class PrefetchHelper {
    /**
     * Must count exactly the URLs that getUrl serves for indices 0 until the count. The subclasses
     * shown return null for any index outside that range.
     */
    abstract fun getCount(item: PostDisplayItem): Int

    /** The address of the row's [i]th picture, null when it has none. */
    abstract fun getUrl(item: PostDisplayItem, i: Int): String?

    protected companion object {
        /** The picture of [attachment] (a photo, a video's frame, an image document ...), null for a kind without one. */
        fun pictureOf(attachment: Attachment?): String? = when (attachment) {
            is DocumentAttachment -> attachment.imageUrl
            is ThumbAttachment -> attachment.thumbUrl
            else -> null
        }

        /** The photo of who posted [entry], null for an entry without an owner. */
        fun ownerPhotoOf(entry: NewsEntry?): String? = (entry as? Ownable)?.owner?.photo
    }
}
