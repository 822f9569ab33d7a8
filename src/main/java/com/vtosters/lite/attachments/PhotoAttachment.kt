package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A photo already on the server, attached by its owner and id. */
open class PhotoAttachment(@JvmField val ownerId: Int, @JvmField val id: Int) : Attachment(), ThumbAttachment
