package com.vk.api.market

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** market.createOrder: orders the goods of the user's cart of the shop of [groupId]; gives the new order's id. */
class MarketCreateOrder(groupId: Int) : ApiRequest<Int>("market.createOrder") {
    init {
        param("group_id", groupId)
    }

    override fun parse(response: JSONObject) = response.getJSONObject("response").getInt("order_id")
}
