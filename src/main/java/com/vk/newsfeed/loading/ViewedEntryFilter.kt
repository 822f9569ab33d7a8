package com.vk.newsfeed.loading

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.NewsfeedViewPostCache

/**
 * Returns true for posts that are viewed or have their id in the view cache, and true for every
 * entry that is not a post.
 */
internal object ViewedEntryFilter : Function1<NewsEntry, Boolean> {

    override fun invoke(entry: NewsEntry): Boolean = when (entry) {
        is Post -> {
            /**
             * Either the post is marked as viewed, or its id is in the view cache
             */
            entry.getViewStatus().isViewed() || NewsfeedViewPostCache.containsPostId(entry.getPostId())
        }
        else -> {
            true
        }
    }

}
