/*
 * Turns a list of attachments into one comma-joined line of localized kind names, one name for
 * each attachment, looked up through the app context.
 */
package com.vtosters.lite.attachments

import com.vk.core.util.AppContextHolder
import com.vk.dto.common.Attachment
import com.vtosters.lite.R

/** Texts about attachments. */
object AttachmentUtils {

    /** What [attachments] are, in words ("Photo, Link"), for a line under a comment. */
    @JvmStatic
    fun getDescription(attachments: List<Attachment>?): String = attachments.orEmpty().joinToString(", ") {
        // The first matching branch wins, so a subclass reads as its parent: AlbumAttachment,
        // which extends PhotoAttachment, shows as a photo. A null or empty list gives an empty
        // string.
        AppContextHolder.context.getString(
            when (it) {
                is PhotoAttachment -> R.string.attach_photo
                is VideoAttachment -> R.string.attach_video
                is AudioAttachment -> R.string.attach_audio
                is DocumentAttachment -> R.string.attach_doc
                is StickerAttachment -> R.string.attach_sticker
                is GraffitiAttachment -> R.string.attach_graffiti
                is LinkAttachment -> R.string.attach_link
                else -> R.string.attach_other
            }
        )
    }
}
