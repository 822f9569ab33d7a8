package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** A poll attached to a post (its question, where known, names it in the composer). */
class PollAttachment @JvmOverloads constructor(@JvmField val ownerId: Int, @JvmField val pollId: Int, @JvmField val question: String? = null) : Attachment()
