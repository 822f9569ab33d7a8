/*
 * Wraps a server photo, copies its owner and id once at construction, and takes its thumbnail from
 * the widest size.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.AttachmentWithMedia
import com.vk.dto.photo.Photo

/** A photo already on the server, attached by its owner and id. */
open class PhotoAttachment(@JvmField val photo: Photo) : Attachment(), ThumbAttachment, AttachmentWithMedia {
    @JvmField
    val ownerId: Int = photo.ownerId

    @JvmField
    val id: Int = photo.id

    /**
     * Null when the photo has no sizes.
     */
    override val thumbUrl: String?
        get() = photo.sizes.images.maxByOrNull { it.width }?.url
}
