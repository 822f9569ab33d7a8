package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A web link attached to a post. */
class LinkAttachment(@JvmField val url: String) : Attachment()
