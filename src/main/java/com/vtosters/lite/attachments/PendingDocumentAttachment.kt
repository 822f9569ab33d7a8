package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A document from the device that is uploaded when the post is sent. */
class PendingDocumentAttachment(@JvmField val fileUri: String) : Attachment()
