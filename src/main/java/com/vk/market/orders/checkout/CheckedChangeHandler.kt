/*
 * Passes a checkbox toggle for one delivery field to the fragment's presenter by field id,
 * skipping it when the presenter is null.
 */
package com.vk.market.orders.checkout

import com.vk.market.orders.checkout.InputField as DeliveryInfoField

private class CheckedChangeHandler(
    private val item: DeliveryInfoField,
    private val fragment: MarketCartCheckoutFragment
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        val presenter = fragment.presenter ?: return
        presenter.onOptionToggled(item.id, isChecked)
    }
}
