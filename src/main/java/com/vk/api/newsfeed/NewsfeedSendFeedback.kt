/*
 * Reports a star rating for a post, together with the feed position and track code it was shown
 * with; success is a response of 1.
 */
package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends the stars a user gave a post ([rating] of [starsCount]). */
class NewsfeedSendFeedback(ownerId: Int, postId: Int, trackCode: String?, position: Int, rating: Int, starsCount: Int) :
    ApiRequest<Boolean>("newsfeed.sendFeedback") {
    init {
        param("owner_id", ownerId)
        param("post_id", postId)
        param("track_code", trackCode)
        param("position", position)
        // The rating and the scale are sent separately, for example 4 of 5 stars.
        param("rating", rating)
        param("stars_count", starsCount)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
