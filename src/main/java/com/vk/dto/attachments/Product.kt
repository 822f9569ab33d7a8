/*
 * Holds a product's price, its currency name and an availability status, built from the server's
 * product JSON by the secondary constructor.
 */
package com.vk.dto.attachments

import org.json.JSONObject

/**
 * The product a link shows: its price in hundredths of the currency, and [priceText], the
 * currency's name that is written after the amount.
 */
class Product(val price: Long, val priceText: String?) {

    /** The currency's name, the text written after the amount. */
    val currency: String?
        get() = priceText

    /** The product's availability (0: not available, shown without its price). */
    var status: Int = 1

    constructor(json: JSONObject) : this(
        json.optJSONObject("price")?.optString("amount")?.toLongOrNull() ?: 0,
        json.optJSONObject("price")?.optJSONObject("currency")?.optString("name", null)) {
        // An absent "status" keeps the default 1.
        status = json.optInt("status", 1)
    }
}
