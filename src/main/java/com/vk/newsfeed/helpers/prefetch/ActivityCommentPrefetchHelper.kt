/*
 * A prefetch helper that yields at most one URL: the photo of the author of the first comment in a
 * post's comments activity.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.ui.posts.PostDisplayItem

/** The comment shown under a post (19): the photo of its author. */
class ActivityCommentPrefetchHelper : PrefetchHelper() {
    private fun url(item: PostDisplayItem): String? {
        // Each step may end in null: an entry that is not a Post, another kind of activity, no
        // comments, or an author missing from owners.
        val activity = (item.entry as? Post)?.getActivity() as? CommentsActivity ?: return null
        val comment = activity.getComments()?.firstOrNull() ?: return null
        return activity.owners[comment.uid]?.photo
    }

    /**
     * url() is recomputed on every call, so the count of 1 and index 0 always agree.
     */
    override fun getCount(item: PostDisplayItem): Int = if (url(item).isNullOrEmpty()) 0 else 1

    override fun getUrl(item: PostDisplayItem, i: Int): String? = if (i == 0) url(item) else null
}
