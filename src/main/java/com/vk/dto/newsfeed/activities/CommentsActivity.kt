/*
 * Always activity type 2. The comment list may be null, and owners is a mutable map that callers
 * can fill.
 */
package com.vk.dto.newsfeed.activities

import com.vk.dto.newsfeed.Owner

/** The latest comments of a post, shown under it; [owners] by id are their authors. */
class CommentsActivity(@get:JvmName("comments") val comments: ArrayList<Comment>?, val owners: MutableMap<Int, Owner>) : Activity(2) {
    fun getComments(): ArrayList<Comment>? = comments
}
