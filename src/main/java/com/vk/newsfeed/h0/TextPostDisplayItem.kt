/*
 * A display item fixed to view type 2 that carries two flags. selectable is set at construction
 * and never changes. collapsed is changed in place by setCollapsed, so the item itself remembers
 * whether the text was expanded.
 */
package com.vk.newsfeed.h0

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * The text row of a post (view type 2): whether its text may be selected (a post opened on its
 * own) and whether it is shown cut, until the reader expands it.
 */
class TextPostDisplayItem(
    entry: NewsEntry,
    rootEntry: NewsEntry,
    private val selectable: Boolean,
    private var collapsed: Boolean
) : PostDisplayItem(entry, rootEntry, 2) {

    fun isSelectable(): Boolean = selectable

    fun isCollapsed(): Boolean = collapsed

    fun setCollapsed(collapsed: Boolean) {
        this.collapsed = collapsed
    }
}
