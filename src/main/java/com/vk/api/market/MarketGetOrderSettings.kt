/*
 * Reads a shop's order form into MarketOrderSettings. parse unwraps "response" and hands it to
 * parseSettings, which MarketSetOrderSettings also uses on its own answer. Each delivery option
 * carries its own form fields, which parseField reads, and the prices are read alongside the
 * options. Missing arrays become empty lists and most missing strings become null. A missing
 * option id, field id or price object throws.
 */
package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.common.City
import com.vk.dto.common.Country
import com.vk.dto.market.cart.FieldType
import com.vk.dto.market.cart.MarketCurrency
import com.vk.dto.market.cart.MarketDeliveryDetails
import com.vk.dto.market.cart.MarketDeliveryOption
import com.vk.dto.market.cart.MarketOrderPrice
import com.vk.dto.market.cart.MarketOrderSettings
import com.vk.dto.market.cart.MarketOrderSettingsField
import com.vk.dto.market.cart.MarketPrice
import org.json.JSONArray
import org.json.JSONObject

/** market.getOrderSettings: the order form of the shop of [groupId] with the user's last values. */
class MarketGetOrderSettings(groupId: Int) : ApiRequest<MarketOrderSettings>("market.getOrderSettings") {
    init {
        param("group_id", groupId)
    }

    override fun parse(response: JSONObject): MarketOrderSettings = parseSettings(response.getJSONObject("response"))

    companion object {
        // Treats an absent array as empty, so a response without options, fields or prices yields
        // empty lists rather than an error.
        private fun <T> JSONArray?.mapObjects(map: (JSONObject) -> T): List<T> =
            if (this == null) emptyList() else (0 until length()).map { map(getJSONObject(it)) }

        // Matches the type text against FieldType names, ignoring case. Empty or unrecognised text
        // gives UNKNOWN instead of throwing as valueOf would.
        private fun fieldType(name: String): FieldType =
            FieldType.values().firstOrNull { it.name.equals(name, true) } ?: FieldType.UNKNOWN

        // id is required, since getString throws when it is absent. error falls back to an empty
        // string, unlike the other texts, which fall back to null. country and city are built only
        // when their objects are present.
        private fun parseField(json: JSONObject) = MarketOrderSettingsField(
            id = json.getString("id"),
            type = fieldType(json.optString("type")),
            name = json.optString("name", null),
            title = json.optString("title", null),
            subtitle = json.optString("subtitle", null),
            value = json.optString("value", null),
            error = json.optString("error", ""),
            validationError = json.optString("validation_error", null),
            requiredError = json.optString("required_error", null),
            regex = json.optString("regex", null),
            isRequired = json.optBoolean("is_required"),
            country = json.optJSONObject("country")?.let { Country(it.optInt("id"), it.optString("name", null)) },
            city = json.optJSONObject("city")?.let { City(it.optInt("id"), it.optString("title", null)) }
        )

        /** The form of {"delivery_options", "selected_delivery_option_id", "prices"}. */
        fun parseSettings(json: JSONObject) = MarketOrderSettings(
            deliveryOptions = json.optJSONArray("delivery_options").mapObjects { option ->
                MarketDeliveryOption(
                    id = option.getString("id"),
                    name = option.optString("name", null),
                    description = option.optString("description", null),
                    details = option.optJSONObject("details")?.let { MarketDeliveryDetails(it.optString("text", null)) },
                    fields = option.optJSONArray("fields").mapObjects(::parseField)
                )
            },
            selectedDeliveryOptionId = json.optString("selected_delivery_option_id", null),
            prices = json.optJSONArray("prices").mapObjects { price ->
                val p = price.getJSONObject("price")
                // The amount arrives as text and is read as a Long. A missing, empty or
                // non-numeric amount becomes 0: for example, "1500" gives 1500, but "15.00" gives
                // 0.
                MarketOrderPrice(
                    text = price.optString("text", null),
                    price = MarketPrice(p.optString("amount").toLongOrNull() ?: 0,
                        p.optJSONObject("currency")?.let { MarketCurrency(it.optInt("id"), it.optString("name", null)) }),
                    description = price.optString("description", null)
                )
            }
        )
    }
}
