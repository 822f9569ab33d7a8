package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/**
 * One item of a feed: a post, a block of recommendations, a poll ... Its type number tells the
 * display items builder how to show it.
 */
abstract class NewsEntry : Serializer.StreamParcelableAdapter() {

    abstract fun getType(): Int

    open fun isHidden(): Boolean = false
}
