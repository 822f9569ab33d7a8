package com.vk.dto.newsfeed

import com.vk.dto.common.Attachment
import com.vk.dto.user.UserProfile

/** One comment shown under an entry in the feed: its author, time, text and attachments. */
class CommentPreview(
    val id: Int,
    val time: Int,
    val text: String,
    val owner: UserProfile?,
    val isMine: Boolean,
    val attachments: List<Attachment>?
)
