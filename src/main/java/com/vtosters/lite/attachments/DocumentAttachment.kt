package com.vtosters.lite.attachments

import com.vk.api.base.Document
import com.vk.dto.common.Attachment
import com.vk.libvideo.autoplay.AutoPlay

/** A document (a file kept on the server) attached to a post. */
class DocumentAttachment(@JvmField val document: Document) : Attachment() {

    /** The picture of an image or GIF document, when the server gave one. */
    var previewUrl: String? = null

    fun hasPreview(): Boolean = !previewUrl.isNullOrEmpty()

    /** A GIF document's player in lists: none, GIFs show as their still preview in this build. */
    fun documentAutoPlay(): AutoPlay? = null
}
