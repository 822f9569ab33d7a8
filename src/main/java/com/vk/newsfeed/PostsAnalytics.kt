/*
 * Each helper builds one named analytics event with Analytics.event, puts one key per argument and
 * sends it. The @JvmStatic marks let Java callers call them on the object directly, as static
 * methods.
 */
package com.vk.newsfeed

import com.vtosters.lite.data.Analytics

/** The feed's loading events, built as the other analytics are and dropped (Analytics' stand-in). */
object PostsAnalytics {

    /** A page of feed list listId was loaded with position the list's first visible row. */
    @JvmStatic
    fun trackFeedLoaded(position: Int, isEmpty: Boolean, isInitial: Boolean, listId: Int, isFresh: Boolean) {
        // The key names are fixed here. Renaming a key changes the event that is sent, not just
        // local code.
        Analytics.event("feed_loaded").put("position", position).put("empty", isEmpty).put("initial", isInitial)
            .put("list_id", listId).put("fresh", isFresh).send()
    }

    /** The first page of list listId was shown (position: the list's first visible row before; isFresh: over other entries). */
    @JvmStatic
    fun trackNewsfeedShown(position: Int, isInitial: Boolean, isFromCache: Boolean, listId: Int, isFresh: Boolean) {
        Analytics.event("feed_shown").put("position", position).put("initial", isInitial).put("from_cache", isFromCache)
            .put("list_id", listId).put("fresh", isFresh).send()
    }

    /** The user joined ([subscribed]) or left the community of a post from the place [from]. */
    @JvmStatic
    fun logSubscription(ownerId: Int, postId: Int, trackCode: String?, from: String, subscribed: Boolean) {
        // trackCode is nullable and is put as it is, with no default put in its place.
        Analytics.event("post_subscription").put("owner_id", ownerId).put("post_id", postId).put("track_code", trackCode)
            .put("from", from).put("subscribed", subscribed).send()
    }

    /** The user tapped the ad [adId]. */
    @JvmStatic
    fun trackAdClick(adId: String?) {
        // adId is nullable and is put without any check.
        Analytics.event("ad_click").put("ad_id", adId).send()
    }
}
