package com.vk.api.market

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** market.removeFromCart: takes [amount] of the good [itemId] out of the cart of the shop of [groupId]. */
class MarketRemoveFromCart(groupId: Int, itemId: Int, amount: Int, ref: String?) : ApiRequest<Boolean>("market.removeFromCart") {
    init {
        param("group_id", groupId)
        param("item_id", itemId)
        param("amount", amount)
        param("ref", ref)
    }

    override fun parse(response: JSONObject) = response.optInt("response") == 1
}
