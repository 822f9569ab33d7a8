/*
 * Reads one subscription from its JSON in the constructor, passing the product id up to Purchase.
 * An empty or missing price leaves Purchase.price null.
 */
package com.vk.dto.common.data

import org.json.JSONObject

/** A store subscription (the music subscription) as store.getSubscription gives it. */
class Subscription(json: JSONObject) : Purchase(json.optString("merchant_product_id")) {
    @JvmField val id: Int = json.optInt("id")
    @JvmField val title: String = json.optString("title")
    /** Whether the server lets this device buy it through in-app billing. */
    @JvmField val inAppAllowed: Boolean = json.optInt("in_app_allowed") == 1
    /**
     * These flags are true only for 1; a missing key reads as 0, so false.
     */
    @JvmField val purchased: Boolean = json.optInt("purchased") == 1
    /** A trial period in days, 0 for none. */
    @JvmField val trialDays: Int = json.optInt("trial_days")
    /** Whether the store lets this account buy it (no parental or regional restriction). */
    @JvmField var restricted: Boolean = json.optInt("restricted") == 1

    init {
        // Runs after the fields above. takeIf turns an empty or missing price into null instead of
        // keeping an empty text.
        price = json.optString("price").takeIf { it.isNotEmpty() }
    }

    fun isNotRestricted(): Boolean = !restricted

    /** The trial line under the price. */
    fun hasSubtitle(): Boolean = trialDays > 0
}
