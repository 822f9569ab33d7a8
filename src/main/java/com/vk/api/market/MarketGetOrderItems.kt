package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import org.json.JSONObject

/** market.getOrderItems: a page of the goods of the order [orderId] placed in the shop of [ownerId]. */
class MarketGetOrderItems(ownerId: Int, orderId: Int, offset: Int, count: Int) : ApiRequest<VKList<Good>>("market.getOrderItems") {
    init {
        param("owner_id", ownerId)
        param("order_id", orderId)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): VKList<Good> = MarketGet.parseGoods(response)
}
