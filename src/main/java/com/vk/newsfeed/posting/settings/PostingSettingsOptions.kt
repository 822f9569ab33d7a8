/*
 * Declares three independent boolean post options, signed, friends-only and pinned, each with a
 * getter and a setter.
 */
package com.vk.newsfeed.posting.settings

/** The post settings that the settings screen reads and sets. */
interface PostingSettingsOptions {
    fun isSigned(): Boolean
    fun setSigned(signed: Boolean)
    fun isFriendsOnly(): Boolean
    fun setFriendsOnly(friendsOnly: Boolean)
    fun isPinned(): Boolean
    fun setPinned(pinned: Boolean)
}
