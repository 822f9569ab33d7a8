/*
 * Rebuilds a display item around a fresher copy of its entry. It uses an equal entry from the
 * given set, or keeps the old one if there is none. An item that is its own root also gets the new
 * entry as its header, and the layout fields are copied over.
 */
package com.vk.newsfeed.presenters

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.ui.posts.PostDisplayItem

internal class PostDisplayItemUpdater(private val entries: Set<NewsEntry>) : (PostDisplayItem) -> PostDisplayItem {

    override fun invoke(item: PostDisplayItem): PostDisplayItem {
        val entry = entries.firstOrNull { it == item.entry } ?: item.entry
        val newHeader = if (item.entry === item.rootEntry) entry else item.rootEntry
        val newItem = PostDisplayItem(entry, newHeader, item.getViewType())

        // copy
        newItem.position = item.position
        newItem.blockPosition = item.blockPosition
        newItem.blockSize = item.blockSize
        newItem.tag = item.tag
        newItem.extra = item.extra
        return newItem
    }
}
