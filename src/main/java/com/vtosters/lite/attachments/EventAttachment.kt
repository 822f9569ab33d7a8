package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/** An event (a community of the event kind) attached to a post. */
class EventAttachment(@JvmField val groupId: Int) : Attachment()
