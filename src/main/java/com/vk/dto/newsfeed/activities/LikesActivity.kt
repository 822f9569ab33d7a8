/*
 * Always activity type 0; it keeps the line of names and passes images up to Activity.
 */
package com.vk.dto.newsfeed.activities

/** Friends who liked a post (activity type 0): the line that names them and their photos. */
class LikesActivity(private val text: String?, images: List<String>) : Activity(0, images) {
    fun getText(): String? = text
}
