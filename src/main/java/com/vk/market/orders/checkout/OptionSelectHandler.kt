/*
 * On a delivery option's selection event, hides the soft keyboard and reports that option's id to
 * the presenter.
 */
package com.vk.market.orders.checkout

import com.vk.market.orders.checkout.DeliveryOption as DeliveryInfoOption

import com.vk.core.util.KeyboardUtils

private class OptionSelectHandler(
    private val option: DeliveryInfoOption,
    private val fragment: MarketCartCheckoutFragment
) : (Boolean) -> Unit {

    /**
     * The checked flag is not read, so every call reports the option as selected; with no
     * presenter, only the keyboard is hidden.
     */
    override fun invoke(checked: Boolean) {
        KeyboardUtils.hideKeyboard(fragment.requireContext())
        fragment.presenter?.onDeliveryOptionSelected(option.id)
    }
}
