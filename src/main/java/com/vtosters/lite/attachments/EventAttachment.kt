package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.user.UserProfile

/** An event (a community of the event kind) attached to a post. */
class EventAttachment(@JvmField val groupId: Int) : Attachment() {
    /** The event's community, where known. */
    var owner: UserProfile? = null
}
