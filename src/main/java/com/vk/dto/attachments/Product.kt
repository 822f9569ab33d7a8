package com.vk.dto.attachments

import org.json.JSONObject

/**
 * The product a link shows: its price in hundredths of the currency, and [priceText], the
 * currency's name that is written after the amount.
 */
class Product(val price: Long, val priceText: String?) {
    constructor(json: JSONObject) : this(
        json.optJSONObject("price")?.optString("amount")?.toLongOrNull() ?: 0,
        json.optJSONObject("price")?.optJSONObject("currency")?.optString("name", null))
}
