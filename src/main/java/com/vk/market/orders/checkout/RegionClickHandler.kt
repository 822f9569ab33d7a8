/*
 * Click handler for a pick-point field: hides the keyboard, then asks the fragment to open option
 * selection with the field id, its supported service ids and its current value.
 */
package com.vk.market.orders.checkout

import com.vk.market.orders.checkout.PickPointFieldData as DeliveryInfoServiceInput

import com.vk.market.orders.checkout.InputField as DeliveryInfoField

import android.view.View
import com.vk.core.util.KeyboardUtils

private class RegionClickHandler(
    private val item: DeliveryInfoField,
    private val data: DeliveryInfoServiceInput,
    private val fragment: MarketCartCheckoutFragment
) : (View) -> Unit {

    override fun invoke(view: View) {
        KeyboardUtils.hideKeyboard(fragment.requireContext())
        // A null list becomes empty, so the fragment always receives a list.
        val supportedServiceIds = data.supportedServiceIds.orEmpty()
        fragment.selectNeighborHouseOption(
            item.id,
            supportedServiceIds,
            data.value
        )
    }
}
