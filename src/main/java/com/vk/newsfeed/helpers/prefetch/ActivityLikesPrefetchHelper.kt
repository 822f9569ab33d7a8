/*
 * Gives the prefetcher the count and URLs of a post's like-activity images, with the count capped
 * at three.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * Предзагрузка аватаров лайкнувших из активности поста, не больше 3
 */
class ActivityLikesPrefetchHelper : PrefetchHelper() {

    override fun getCount(item: PostDisplayItem): Int {
        val post = item.entry as? Post
        return getLikesCount(post)
    }

    private fun getLikesCount(post: Post?): Int {
        val activity = post?.getActivity()
        val likes = activity?.images
        // Any missing link gives zero, so a non-post entry or a post without activity prefetches
        // nothing; five images give min(5, 3) = 3.
        val size = if (post == null || activity == null || likes == null) 0 else likes.size
        return Math.min(size, 3)
    }

    override fun getUrl(item: PostDisplayItem, i: Int): String? {
        val post = item.entry as? Post
        val activity = post?.getActivity()
        val likes = activity?.images
        return likes?.getOrNull(i)
    }
}
