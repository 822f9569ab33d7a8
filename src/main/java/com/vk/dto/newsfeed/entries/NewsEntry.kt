/*
 * Base of every feed entry. Each subclass supplies its type number and its own serializeTo, and
 * may override the item key, the click rule and the hidden state. By default the hidden state is
 * the private ignored flag, which only setIgnored changes.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/**
 * One item of a feed: a post, a block of recommendations, a poll ... Its type number tells the
 * display items builder how to show it.
 */
abstract class NewsEntry : Serializer.StreamParcelableAdapter() {

    abstract fun getType(): Int

    /** "ownerId_itemId" of the item the entry shows, to match it with the same item elsewhere. */
    open fun getItemKey(): String? = null

    private var ignored = false

    /** An entry whose rows open nothing on a tap. */
    open fun isClickDisabled(): Boolean = false

    /** An entry the user hid stays in the list as a "hidden" row until it is brought back. */
    open fun isHidden(): Boolean = ignored

    /**
     * No serializeTo in these entries writes this flag, so a rebuilt entry starts with it false.
     */
    fun setIgnored(ignored: Boolean) {
        this.ignored = ignored
    }
}
