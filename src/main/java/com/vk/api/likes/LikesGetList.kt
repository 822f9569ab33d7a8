/*
 * Builds a likes.getList request for one page of the users who liked a post, and turns the answer
 * into a pagination list.
 */
package com.vk.api.likes

import com.vk.api.base.ApiRequest
import com.vk.api.base.VkPaginationList
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * likes.getList: one page of the users who like an item of the given type.
 */
class LikesGetList(type: Type, ownerId: Int, itemId: Int, offset: Int, count: Int) :
    ApiRequest<VkPaginationList<UserProfile>>("likes.getList") {

    /**
     * Only posts are covered; typeName is the text sent as the type parameter.
     */
    enum class Type(val typeName: String) {
        POST("post")
    }

    init {
        param("type", type.typeName)
        param("owner_id", ownerId)
        param("item_id", itemId)
        param("offset", offset)
        param("count", count)
        param("extended", true)
    }

    /**
     * parse builds a UserProfile from each item, so every item is read as a profile object.
     */
    override fun parse(response: JSONObject): VkPaginationList<UserProfile> {
        val json = response.getJSONObject("response")
        val items = json.getJSONArray("items")
        // count is the server's total, which can be larger than the number of items in this page;
        // a missing count throws a JSONException.
        return VkPaginationList((0 until items.length()).map { UserProfile(items.getJSONObject(it)) }, json.getInt("count"))
    }
}
