package com.vk.newsfeed

import com.vtosters.lite.data.Analytics

/** The feed's loading events, built as the other analytics are and dropped (Analytics' stand-in). */
object PostsAnalytics {

    /** A page of feed list listId was loaded with position the list's first visible row. */
    @JvmStatic
    fun trackFeedLoaded(position: Int, isEmpty: Boolean, isInitial: Boolean, listId: Int, isFresh: Boolean) {
        Analytics.event("feed_loaded").put("position", position).put("empty", isEmpty).put("initial", isInitial)
            .put("list_id", listId).put("fresh", isFresh).send()
    }
}
