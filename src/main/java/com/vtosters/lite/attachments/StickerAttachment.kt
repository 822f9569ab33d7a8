/*
 * Holds a sticker's ids, pictures and origin as mutable fields, which stay empty until a caller
 * sets them: ids 0, URLs null, not animated.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A sticker sent as a comment or a message: its id, pack, pictures and where it was picked ([referrer]). */
class StickerAttachment : Attachment() {
    var id = 0
    var packId = 0
    var imageUrl: String? = null
    var animationUrl: String? = null
    var referrer: String? = null
    var animated = false
}
