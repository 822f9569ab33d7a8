package com.vtosters.lite.attachments

/** An attachment shown by a picture of it (a photo, a video's frame). */
interface ThumbAttachment {
    /** The picture's address, null when there is none. */
    val thumbUrl: String?
        get() = null
}
