package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A graffiti (a drawing kept as a document of the server) attached to a comment. */
class GraffitiAttachment(@JvmField val ownerId: Int, @JvmField val id: Int, @JvmField val url: String?) : Attachment()
