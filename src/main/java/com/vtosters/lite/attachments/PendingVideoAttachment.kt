package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A video from the device that is uploaded when the post is sent. */
class PendingVideoAttachment(@JvmField val fileUri: String) : Attachment()
