/*
 * Requests recommended profiles with extended data and returns them in a Result list that also
 * carries the next page's position and a track code. The optional setters add ref, track_code and
 * block_id before sending; a null value leaves that parameter out.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import com.vk.dto.common.RecommendedProfile
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** A page of the people recommended to the user as friends, from [nextFrom] (null: the first page). */
class FriendsGetRecommendations(source: String?, nextFrom: String?, count: Int) :
    ApiRequest<FriendsGetRecommendations.Result>("friends.getRecommendations") {

    init {
        param("source", source)
        param("next_from", nextFrom)
        param("count", count)
        param("extended", true)
    }

    fun setRef(ref: String?) = param("ref", ref)

    fun setTrackCode(trackCode: String?) = param("track_code", trackCode)

    fun setBlockId(blockId: String?) = param("block_id", blockId)

    /** The page's profiles, where the next page starts (null or empty: none) and the page's track code. */
    class Result(private val next: String?, val trackCode: String?) : ArrayList<RecommendedProfile>() {
        fun getNextFrom(): String? = next
    }

    override fun parse(response: JSONObject): Result {
        val json = response.getJSONObject("response")
        // An absent or empty next_from or track_code becomes null.
        val result = Result(json.optString("next_from").takeIf { it.isNotEmpty() }, json.optString("track_code").takeIf { it.isNotEmpty() })
        val items = json.optJSONArray("items")
        // A missing items array gives an empty Result; the !! holds because the loop then never
        // runs.
        for (i in 0 until (items?.length() ?: 0)) {
            val item = items!!.getJSONObject(i)
            val profile = UserProfile(item)
            val reason = item.optString("description")
            // A nonempty description becomes the profile's single reason; an empty one leaves
            // reasons as UserProfile set them.
            if (reason.isNotEmpty()) profile.reasons = listOf(reason)
            // Each profile keeps its own track code, separate from the page's track code held in
            // Result.
            profile.trackCode = item.optString("track_code").takeIf { it.isNotEmpty() }
            result += RecommendedProfile(profile)
        }
        return result
    }
}
