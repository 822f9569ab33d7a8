/*
 * Sends each text edit of one delivery field to the presenter with the field id; edits made while
 * the presenter is null are dropped.
 */
package com.vk.market.orders.checkout

import com.vk.market.orders.checkout.InputField as DeliveryInfoField

private class TextChangeHandler(
    private val item: DeliveryInfoField,
    private val fragment: MarketCartCheckoutFragment
) : (String) -> Unit {

    override fun invoke(value: String) {
        val presenter = fragment.presenter ?: return
        presenter.onTextFieldChanged(item.id, value)
    }
}
