/*
 * Builds a wall.get call for one page of a wall's posts and parses the answer into a list that
 * also carries the wall's total and the next page's start. Paging is by offset. The string
 * constructor turns the last page's next_from back into an offset, and parse derives the next
 * next_from from the offset the request was sent with.
 */
package com.vtosters.lite.api.wall

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import org.json.JSONObject

/**
 * wall.get: [count] posts of the wall [ownerId] from [offset], of the kind [filter] ("postponed",
 * "suggests" ...); [extraFilter], when given, narrows them further (the server's "extended_filter").
 */
class WallGet(ownerId: Int, offset: Int, count: Int, filter: String?, extraFilter: String?) : ApiRequest<WallGet.Result>("wall.get") {

    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)
        param("filter", filter)
        param("extended_filter", extraFilter)
    }

    /** [count] posts of the wall [ownerId] from [startFrom] (the last page's next_from; null: the first), of [mode]. */
    constructor(ownerId: Int, startFrom: String?, count: Int, mode: Mode, extraFilter: String?) :
        this(ownerId, startFrom?.toIntOrNull() ?: 0, count, mode.filter, extraFilter)

    /** Whose posts of the wall: everyone's, or the owner's own. */
    enum class Mode(val filter: String) {
        ALL("all"),
        OWNER("owner")
    }

    override fun parse(response: JSONObject): Result {
        val json = response.getJSONObject("response")
        val result = Result(json.optInt("count"))
        json.optJSONArray("items")?.let { items ->
            for (i in 0 until items.length()) result.add(Post.parse(items.getJSONObject(i)))
        }
        // The offset is read back from this request's own params, so parse needs no other state; a
        // missing or non-numeric value counts as 0.
        val offset = params["offset"]?.toIntOrNull() ?: 0
        // Example: offset 20, 10 posts received and a total of 45 give next_from "30"; with a
        // total of 30 it is null, which marks the last page.
        result.next_from = if (offset + result.size < result.total) (offset + result.size).toString() else null
        return result
    }

    /** A page of posts, of [total] on the wall. */
    class Result(@JvmField val total: Int) : ArrayList<NewsEntry>() {
        @JvmField
        var next_from: String? = null
    }
}
