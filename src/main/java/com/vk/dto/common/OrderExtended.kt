package com.vk.dto.common

import org.json.JSONObject

/** An order placed in a shop: its goods and the price text of the whole order. */
class OrderExtended(json: JSONObject) {
    @JvmField val id: Int = json.optInt("id")
    @JvmField val groupId: Int = json.optInt("group_id")
    @JvmField val date: Long = json.optLong("date")
    @JvmField val totalPriceText: String? = json.optJSONObject("total_price")?.optString("text", null)
    @JvmField val items: List<Good> = json.optJSONArray("items")?.let { items ->
        (0 until items.length()).map { Good(items.getJSONObject(it), null) }
    } ?: emptyList()
}
