/*
 * The base of the post activities: each subclass fixes the type in its constructor, and images
 * defaults to empty.
 */
package com.vk.dto.newsfeed.activities

/**
 * What the viewer's friends did with a post, shown under it: liked it (type 0), commented on it
 * (1), the post's latest comments (2, [CommentsActivity]), an event (3).
 */
abstract class Activity(private val type: Int, val images: List<String> = emptyList()) {
    fun getType(): Int = type
}
