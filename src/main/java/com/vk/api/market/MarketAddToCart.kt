package com.vk.api.market

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** market.addToCart: puts [amount] more of the good [itemId] into the cart of the shop of [groupId]. */
class MarketAddToCart(groupId: Int, itemId: Int, amount: Int, ref: String?) : ApiRequest<Boolean>("market.addToCart") {
    init {
        param("group_id", groupId)
        param("item_id", itemId)
        param("amount", amount)
        param("ref", ref)
    }

    override fun parse(response: JSONObject) = response.optInt("response") == 1
}
