/*
 * Plain immutable holders for a shop's order form, nested from the settings down to delivery
 * options, their fields, and price lines with amount and currency. Nothing here parses or checks
 * values.
 */
package com.vk.dto.market.cart

import com.vk.dto.common.City
import com.vk.dto.common.Country

/**
 * The order form of a shop: the ways of delivery with their fields, the chosen one, and the
 * price lines.
 */
class MarketOrderSettings(
    val deliveryOptions: List<MarketDeliveryOption>,
    val selectedDeliveryOptionId: String?,
    val prices: List<MarketOrderPrice>
)

/**
 * Each option carries its own list of form fields.
 */
class MarketDeliveryOption(
    val id: String,
    val name: String?,
    val description: String?,
    val details: MarketDeliveryDetails?,
    val fields: List<MarketOrderSettingsField>
)

/**
 * Holds only an optional text.
 */
class MarketDeliveryDetails(val text: String?)

/**
 * A field of the form; [error] is the server's error for its current value (empty when none),
 * [validationError] and [requiredError] the messages for a value that doesn't match [regex] and
 * for an empty required field.
 */
class MarketOrderSettingsField(
    val id: String,
    val type: FieldType,
    val name: String?,
    val title: String?,
    val subtitle: String?,
    val value: String?,
    val error: String,
    val validationError: String?,
    val requiredError: String?,
    val regex: String?,
    val isRequired: Boolean,
    val country: Country? = null,
    val city: City? = null
)

/**
 * One price line: its label, the price and an optional description.
 */
class MarketOrderPrice(val text: String?, val price: MarketPrice, val description: String?)

/**
 * amount is a whole Long, and the currency may be null.
 */
class MarketPrice(val amount: Long, val currency: MarketCurrency?)

class MarketCurrency(val id: Int, val name: String?)
