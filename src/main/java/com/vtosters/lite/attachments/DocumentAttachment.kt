/*
 * Holds a server document with the metadata that parse reads from its JSON: extension, size, URL,
 * kind, preview sizes and a GIF's video. parse fills the fields in order and derives previewUrl,
 * width and height from the widest preview size. imageUrl, thumbUrl, isGif and the lazy autoPlay
 * read those fields back. autoPlay is computed once, on first access, so the fields it uses must
 * be set before it is read.
 */
package com.vtosters.lite.attachments

import com.vk.api.base.Document
import com.vk.dto.common.Attachment
import com.vk.dto.common.AttachmentWithMedia
import com.vk.libvideo.autoplay.AutoPlay

/** A document (a file kept on the server) attached to a post. */
open class DocumentAttachment(@JvmField val document: Document) : Attachment(), AttachmentWithMedia {

    /** The file's extension ("gif", "pdf" ...), empty when unknown, and its size in bytes. */
    var extension: String = ""
    /**
     * Size in bytes as given by the server; 0 when it is missing.
     */
    var size: Long = 0

    /** The preview's sizes (an image or GIF document's picture), null when it has none. */
    var preview: com.vk.dto.common.Image? = null

    /** The picture the photo viewer shows for an image document: the largest preview, else the preview address. */
    val imageUrl: String?
        get() = preview?.getImageByWidth(Int.MAX_VALUE)?.url ?: previewUrl

    /** The picture of an image or GIF document, when the server gave one. */
    var previewUrl: String? = null

    /**
     * True only for a non-empty previewUrl; a document parsed without preview sizes has none.
     */
    fun hasPreview(): Boolean = !previewUrl.isNullOrEmpty()

    /** The file's address, null when unknown. */
    var url: String? = null

    /**
     * Always the same value as previewUrl.
     */
    val thumbUrl: String?
        get() = previewUrl

    /** The server's kind of document (3 a GIF, 4 an image ...). */
    var type: Int = 0

    /** An image document, which the photo viewer shows with the post's photos. */
    fun isImage(): Boolean = type == 4

    /** A GIF document (the server's kind 3). */
    val isGif: Boolean
        get() = type == 3 || extension.equals("gif", ignoreCase = true)

    /** A GIF document's player in lists (see [autoPlay]). */
    fun documentAutoPlay(): AutoPlay? = autoPlay

    /** The picture's size (the largest preview's), 0 when unknown. */
    var width: Int = 0
    var height: Int = 0

    /** The server's video of a GIF (its mp4), null when it gave none. */
    var videoUrl: String? = null

    /** The player of a GIF in the feed's GIF row: its video (else the file) looping without sound; null for other kinds. */
    val autoPlay: AutoPlay? by lazy {
        // Only the exact lowercase extension "gif" gets a player; the type field is not consulted
        // here.
        if ("gif" != extension) return@lazy null
        val file = com.vk.dto.common.VideoFile(document.ownerId, document.id).also {
            // The mp4 from preview.video is preferred; without it the document's own url is
            // played.
            it.url240 = videoUrl ?: url
            it.width = width
            it.height = height
        }
        // Muted, so the player starts without sound.
        com.vk.libvideo.autoplay.VideoAutoPlay(file).apply { setMuted(true) }
    }

    companion object {
        /** The server's doc object ({id, owner_id, ext, size, url, type, preview: {photo: {sizes}}}). */
        @JvmStatic
        fun parse(json: org.json.JSONObject): DocumentAttachment = DocumentAttachment(Document(json.optInt("owner_id"), json.optInt("id"))).apply {
            // optString gives an empty string for a missing ext, so extension stays non-null.
            extension = json.optString("ext")
            size = json.optLong("size")
            url = json.optString("url", null)
            type = json.optInt("type")
            // Only preview.photo.sizes is read; a missing level anywhere in that chain leaves
            // preview null.
            preview = json.optJSONObject("preview")?.optJSONObject("photo")?.optJSONArray("sizes")?.let { com.vk.dto.common.Image(it, null) }
            // Taken from the same widest size as width and height, so imageUrl and thumbUrl agree
            // with the stored size.
            previewUrl = preview?.getImageByWidth(Int.MAX_VALUE)?.url
            // width and height stay 0 when there is no preview.
            preview?.getImageByWidth(Int.MAX_VALUE)?.let { width = it.width; height = it.height }
            // Null when preview.video or its src is missing; autoPlay then falls back to url.
            videoUrl = json.optJSONObject("preview")?.optJSONObject("video")?.optString("src", null)
        }
    }
}
