package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.market.cart.MarketOrderSettings
import org.json.JSONObject

/**
 * market.setOrderSettings: keeps the chosen way of delivery and the form's values for the shop of
 * [groupId]; answers the form with the values as the server took them.
 */
class MarketSetOrderSettings(groupId: Int, deliveryOptionId: String?, fields: Map<String, String>) :
    ApiRequest<MarketOrderSettings>("market.setOrderSettings") {
    init {
        param("group_id", groupId)
        param("delivery_option_id", deliveryOptionId)
        for ((name, value) in fields) param(name, value)
    }

    override fun parse(response: JSONObject): MarketOrderSettings =
        MarketGetOrderSettings.parseSettings(response.getJSONObject("response"))
}
