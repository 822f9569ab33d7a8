package com.vtosters.lite.attachments

import com.vk.api.base.Document
import com.vk.dto.common.Attachment

/** A document (a file kept on the server) attached to a post. */
class DocumentAttachment(@JvmField val document: Document) : Attachment()
