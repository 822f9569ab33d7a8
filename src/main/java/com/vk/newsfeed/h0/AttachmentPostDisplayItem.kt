/*
 * A feed item bound to one attachment of a post, which decides whether that attachment gives the
 * item an autoplay source.
 */
package com.vk.newsfeed.h0

import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.libvideo.autoplay.AutoPlay
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.ui.posts.PostDisplayItem
import com.vtosters.lite.ui.holder.video.BaseAutoPlayHolder

/**
 * Элемент таблицы для поста в ленте
 */
class AttachmentPostDisplayItem(
    entry: NewsEntry,
    prevEntry: NewsEntry,
    position: Int,
    val attachment: Attachment,
    val flag: Boolean? = null
) : PostDisplayItem(entry, prevEntry, position) {

    /**
     * Returns null unless the view type supports autoplay. Videos and documents supply their own
     * autoplay objects, any other AutoPlay attachment counts only while live, and everything else
     * gives null.
     */
    override fun autoPlay(): AutoPlay? {
        if (!BaseAutoPlayHolder.supportsAutoPlay(viewType)) {
            return null
        }
        return when (attachment) {
            is VideoAttachment -> attachment.videoAutoPlay()
            is DocumentAttachment -> attachment.documentAutoPlay()
            is AutoPlay -> if (attachment.isLive) attachment else null
            else -> null
        }
    }

}
