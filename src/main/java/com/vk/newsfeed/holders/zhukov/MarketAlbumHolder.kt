/*
 * Draws a goods collection's cover into PhotoHolder's cell with type 3, and sets the collection's
 * title as the content description so accessibility services read it.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.dto.common.Attachment
import com.vtosters.lite.attachments.MarketAlbumAttachment

/** A collection of goods in a post's grid: its cover photo, the collection's title as the description. */
class MarketAlbumHolder private constructor(layout: FrameLayout, constrained: Boolean) : PhotoHolder(layout, 3, constrained) {

    override fun bind(attachment: Attachment) {
        // Attachments that are not collections leave the cell as it was.
        val album = (attachment as? MarketAlbumAttachment)?.album ?: return
        image.setRemoteImage(album.photo.sizes.images)
        itemView.contentDescription = album.title
    }

    companion object {
        fun create(parent: ViewGroup, enabled: Boolean): MarketAlbumHolder =
            MarketAlbumHolder(findLayout(parent), enabled)
    }
}
