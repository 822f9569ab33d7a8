/*
 * Relays a country chosen for one delivery field straight to the fragment's onAddressChanged,
 * tagged with that field's id.
 */
package com.vk.market.orders.checkout

import com.vk.market.orders.checkout.InputField as DeliveryInfoField

private class FieldChangeHandler(
    private val item: DeliveryInfoField,
    private val fragment: MarketCartCheckoutFragment
) : (Country) -> Unit {

    override fun invoke(info: Country) {
        fragment.onAddressChanged(item.id, info)
    }
}
