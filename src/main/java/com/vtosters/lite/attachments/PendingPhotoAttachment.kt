package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A photo from the device that is uploaded when the post is sent; fileUri names the file. */
class PendingPhotoAttachment(@JvmField val fileUri: String) : Attachment()
