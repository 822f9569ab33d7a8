package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Good
import org.json.JSONObject

/** market.replaceCartItem: swaps the good [oldItemId] in the cart for its variant [itemId], keeping [quantity]. */
class MarketReplaceCartItem(groupId: Int, itemId: Int, oldItemId: Int, quantity: Int) : ApiRequest<Good>("market.replaceCartItem") {
    init {
        param("group_id", groupId)
        param("item_id", itemId)
        param("old_item_id", oldItemId)
        param("amount", quantity)
    }

    override fun parse(response: JSONObject) = Good(response.getJSONObject("response"), null)
}
