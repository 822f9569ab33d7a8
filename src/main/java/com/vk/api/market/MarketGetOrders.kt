/*
 * Fetches a page of a user's shop orders with extended set. Each item is parsed as OrderExtended
 * into a VKList that holds the server's total.
 */
package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.common.OrderExtended
import com.vk.dto.common.data.VKList
import org.json.JSONObject

/** market.getOrders: a page of the user's orders, newest first; [userId] 0 is the current user. */
class MarketGetOrders(userId: Int, offset: Int, count: Int) : ApiRequest<VKList<OrderExtended>>("market.getOrders") {
    init {
        // A userId of 0 leaves user_id out of the request entirely instead of sending 0.
        if (userId != 0) param("user_id", userId)
        param("offset", offset)
        param("count", count)
        param("extended", true)
    }

    override fun parse(response: JSONObject): VKList<OrderExtended> {
        val json = response.getJSONObject("response")
        val items = json.getJSONArray("items")
        val list = VKList<OrderExtended>(json.optInt("count"), items.length())
        for (i in 0 until items.length()) {
            list.add(OrderExtended(items.getJSONObject(i)))
        }
        return list
    }
}
