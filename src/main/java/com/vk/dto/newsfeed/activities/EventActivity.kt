/*
 * Event data whose activity type is always 3, with images passed up to Activity. Every field
 * except memberStatus is fixed at construction; memberStatus is a var, so it can be updated when
 * the membership changes.
 */
package com.vk.dto.newsfeed.activities

/**
 * An event under a post (activity type 3): something the post's page announces, when, the
 * members' photos, and whether the user can join it ([isSubscribable]) or take its action.
 */
class EventActivity(
    private val text: String? = null,
    val subtitle: String? = null,
    private val time: Int = 0,
    images: List<String> = emptyList(),
    val actionText: String? = null,
    val isSubscribable: Boolean = false,
    val isClosed: Boolean = false,
    /** The user's membership of the event's community: 0 none, 1 a member, 2 unsure. */
    var memberStatus: Int = 0
) : Activity(3, images) {
    fun getText(): String? = text

    fun getTime(): Int = time
}
