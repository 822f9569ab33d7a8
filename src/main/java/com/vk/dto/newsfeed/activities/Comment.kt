/*
 * Holds a comment's fixed id, text and attachments, plus mutable author, time, edit, like and
 * thread fields that callers set after construction.
 */
package com.vk.dto.newsfeed.activities

import com.vk.dto.common.Attachment

/**
 * A comment on a post: its author ([uid]), time, text, attachments and, in a thread, the ids of
 * the comments it answers.
 */
class Comment(val id: Int, private val text: String? = null, val attachments: List<Attachment>? = null) {
    var uid = 0
    var time = 0
    var canEdit = false
    var isLiked = false
    var threadIds: List<Int>? = null

    fun getText(): String? = text
}
