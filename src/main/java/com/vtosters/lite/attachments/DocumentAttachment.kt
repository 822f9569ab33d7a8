package com.vtosters.lite.attachments

import com.vk.api.base.Document
import com.vk.dto.common.Attachment
import com.vk.dto.common.AttachmentWithMedia
import com.vk.libvideo.autoplay.AutoPlay

/** A document (a file kept on the server) attached to a post. */
open class DocumentAttachment(@JvmField val document: Document) : Attachment(), AttachmentWithMedia {

    /** The file's extension ("gif", "pdf" ...), empty when unknown, and its size in bytes. */
    var extension: String = ""
    var size: Long = 0

    /** The preview's sizes (an image or GIF document's picture), null when it has none. */
    var preview: com.vk.dto.common.Image? = null

    /** The picture the photo viewer shows for an image document: the largest preview, else the preview address. */
    val imageUrl: String?
        get() = preview?.getImageByWidth(Int.MAX_VALUE)?.url ?: previewUrl

    /** The picture of an image or GIF document, when the server gave one. */
    var previewUrl: String? = null

    fun hasPreview(): Boolean = !previewUrl.isNullOrEmpty()

    /** The file's address, null when unknown. */
    var url: String? = null

    val thumbUrl: String?
        get() = previewUrl

    /** The server's kind of document (3 a GIF, 4 an image ...). */
    var type: Int = 0

    /** An image document, which the photo viewer shows with the post's photos. */
    fun isImage(): Boolean = type == 4

    /** A GIF document's player in lists: none, GIFs show as their still preview in this build. */
    fun documentAutoPlay(): AutoPlay? = null
}
