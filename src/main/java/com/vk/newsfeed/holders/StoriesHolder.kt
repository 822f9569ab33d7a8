/*
 * Wraps a StoriesBlockHolder so a stories row can sit in the newsfeed list, reusing the block
 * holder's item view and passing the entry's story items to it on each bind.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.Stories
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.stories.StoriesController.SourceType
import com.vk.stories.holders.StoriesBlockHolder
import com.vk.stories.holders.StoryInfoHolder

/**
 * The constructor is private, so holders come only from create, which builds the block holder
 * first and then hands over its item view.
 */
class StoriesHolder private constructor(
        private val blockHolder: StoriesBlockHolder,
        parent: ViewGroup) : BaseNewsEntryHolder<Stories>(blockHolder.itemView, parent) {

    override fun onBind(stories: Stories) {
        blockHolder.bind(stories.items)
    }

    companion object Factory {

        fun create(parent: ViewGroup): StoriesHolder {
            val source = SourceType.LIST_MIDDLE
            val holder = StoryInfoHolder.defaultInfo()
            // The reference string depends on the newsfeed mode: feed_top when isSmartNews is
            // true, otherwise feed_recent.
            val ref = if (NewsfeedController.isSmartNews()) "feed_top" else "feed_recent"

            val blockHolder = StoriesBlockHolder.create(
                    parent,
                    source,
                    holder,
                    ref
            )
            return StoriesHolder(blockHolder, parent)
        }
    }
}
