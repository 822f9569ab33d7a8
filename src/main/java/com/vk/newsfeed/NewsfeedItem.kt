/*
 * Declares the one call through which a list part takes a new mode.
 */
package com.vk.newsfeed

/**
 * A part of the feed's list that follows the list's mode (the filter level: 0 the whole feed,
 * above it a narrower one); NewsCardMergeAdapter hands its mode on to its parts.
 */
interface NewsfeedItem {
    fun setMode(mode: Int)
}
