/*
 * Wraps a shop's goods collection and derives the cover's shape from its widest photo size.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.market.MarketAlbum

/** A shop's collection of goods attached to a post, shown by its cover. */
class MarketAlbumAttachment(@JvmField val album: MarketAlbum) : Attachment() {

    /** The cover's width to its height (its largest size's), 16:9 when it has none. */
    val aspectRatio: Float
        get() {
            val size = album.photo.sizes.images.maxByOrNull { it.width }
            // Example: a widest size of 1280x720 gives about 1.78. With no size, or a zero side,
            // the ratio falls back to 16/9, which also avoids dividing by zero.
            return if (size != null && size.width > 0 && size.height > 0) size.width.toFloat() / size.height else 16f / 9f
        }
}
