package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A poll attached to a post. */
class PollAttachment(@JvmField val ownerId: Int, @JvmField val pollId: Int) : Attachment()
