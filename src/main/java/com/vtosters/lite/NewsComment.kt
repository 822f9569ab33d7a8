package com.vtosters.lite

import com.vk.dto.common.Attachment

/**
 * A comment as it is written and as wall.createComment gives it back: its text, attachments, the
 * comment it answers, and once sent its id, author and time.
 */
class NewsComment(private var id: Int = 0) {
    var text: String? = null
    var attachments: List<Attachment>? = null
    var replyToCommentId = 0
    var uid = 0
    var time = 0
    var canEdit = false
    var userName: String? = null
    var userPhoto: String? = null

    fun getId(): Int = id
}
