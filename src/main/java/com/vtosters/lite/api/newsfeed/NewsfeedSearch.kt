/*
 * Sends a search request with extended data, so the authors come back beside the posts, then
 * builds a paging list of posts with their owners set.
 */
package com.vtosters.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import org.json.JSONObject

/**
 * newsfeed.search: a page of the posts that [query] finds (count of them, from startFrom: "" or the
 * previous page's next_from), with the query the server offers instead of a mistyped one.
 */
class NewsfeedSearch(query: String, startFrom: String?, count: Int) : ApiRequest<NewsfeedSearch.List<NewsEntry>>("newsfeed.search") {

    init {
        param("q", query)
        param("start_from", startFrom)
        param("count", count)
        // extended=1 brings the profiles and groups that parse turns into owners.
        param("extended", 1)
    }

    override fun parse(response: JSONObject): List<NewsEntry> {
        val json = response.getJSONObject("response")
        val result = List<NewsEntry>()
        result.next_from = json.optString("next_from").takeIf { it.isNotEmpty() }
        result.suggestedQuery = json.optString("suggested_query").takeIf { it.isNotEmpty() }
        // total_count is preferred; a reply with only count, say 40, gives a total of 40, and one
        // with neither gives 0.
        result.total = json.optInt("total_count", json.optInt("count"))
        val owners = HashMap<Int, Owner>()
        json.optJSONArray("profiles")?.let { profiles ->
            for (i in 0 until profiles.length()) {
                val profile = profiles.getJSONObject(i)
                owners[profile.optInt("id")] = Owner(profile.optInt("id"), "${profile.optString("first_name")} ${profile.optString("last_name")}".trim(), profile.optString("photo_100"))
            }
        }
        json.optJSONArray("groups")?.let { groups ->
            for (i in 0 until groups.length()) {
                val group = groups.getJSONObject(i)
                // Group ids are stored negated, so a post by community 8 looks up -8.
                owners[-group.optInt("id")] = Owner(-group.optInt("id"), group.optString("name"), group.optString("photo_100"))
            }
        }
        val items = json.optJSONArray("items")
        for (i in 0 until (items?.length() ?: 0)) {
            val item = items!!.getJSONObject(i)
            // Every item is parsed as a post, whatever its type; an owner missing from the map is
            // set as null.
            result += Post.parse(item).apply { setOwner(owners[ownerId]) }
        }
        return result
    }

    /** A page of found entries: where the next page starts (null: none), the total, the server's suggestion. */
    class List<T> : ArrayList<T>() {
        @JvmField
        var next_from: String? = null
        @JvmField
        var suggestedQuery: String? = null
        @JvmField
        var total: Int = 0
    }
}
