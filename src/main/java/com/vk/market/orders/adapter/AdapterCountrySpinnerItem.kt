/*
 * Immutable model for a country picker row in the checkout list. Its view type routes it to
 * MarketCartCheckoutCountryHolder, which receives every field, and selectedListener takes the
 * chosen delivery country or null.
 */
package com.vk.market.orders.adapter

import com.vk.market.orders.adapter.MarketCartCheckoutAdapter.Companion.VIEW_TYPE_COUNTRY_SPINNER
import com.vk.market.orders.checkout.Country as DeliveryCountry

data class AdapterCountrySpinnerItem(
    override val id: String?,
    val title: CharSequence?,
    val value: DeliveryCountry?,
    val description: CharSequence?,
    val errorText: String?,
    val isValid: Boolean,
    val isRequired: Boolean,
    val isEnabled: Boolean,
    val selectedListener: ((DeliveryCountry?) -> Unit)?
) : MarketCartCheckoutAdapterItem(VIEW_TYPE_COUNTRY_SPINNER, id)
