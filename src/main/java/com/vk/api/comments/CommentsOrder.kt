/*
 * Parses the available comment sort choices, and the one in use, from a JSON object with items and
 * current.
 */
package com.vk.api.comments

import org.json.JSONObject

/** The orders a list of comments can be sorted in ([items]) and the one it is in ([current]). */
class CommentsOrder(val current: String, val items: List<Item>) {

    /** One order: its id ("asc", "desc", "smart" ...) and the words it is offered with. */
    class Item(val id: String, val title: String)

    companion object {
        @JvmStatic
        fun parse(json: JSONObject): CommentsOrder {
            val items = json.optJSONArray("items")
            // Each item's id and name become an Item. A missing items array gives an empty list,
            // and a missing current gives an empty string.
            val list = (0 until (items?.length() ?: 0)).map { items!!.getJSONObject(it) }.map { Item(it.optString("id"), it.optString("name")) }
            return CommentsOrder(json.optString("current"), list)
        }
    }
}
