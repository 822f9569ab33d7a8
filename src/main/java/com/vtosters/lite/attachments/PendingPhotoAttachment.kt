/*
 * Holds a device photo's URI and the pixel size the picker reported, until the photo is uploaded.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A photo from the device that is uploaded when the post is sent; fileUri names the file. */
class PendingPhotoAttachment(@JvmField val fileUri: String) : Attachment() {
    /** The picture's size in pixels where the picker told it (0: not known). */
    @JvmField
    var width: Int = 0

    /**
     * Like width, 0 until set.
     */
    @JvmField
    var height: Int = 0
}
