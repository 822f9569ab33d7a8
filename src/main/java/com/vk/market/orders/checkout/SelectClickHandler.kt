/*
 * Click handler for a city field: hides the keyboard, then asks the fragment to open city
 * selection for the field's country and currently chosen city.
 */
package com.vk.market.orders.checkout

import com.vk.market.orders.checkout.CityFieldData as DeliveryInfoCityInput

import com.vk.market.orders.checkout.InputField as DeliveryInfoField

import android.view.View
import com.vk.core.util.KeyboardUtils

private class SelectClickHandler(
    private val item: DeliveryInfoField,
    private val data: DeliveryInfoCityInput,
    private val fragment: MarketCartCheckoutFragment
) : (View) -> Unit {

    override fun invoke(view: View) {
        KeyboardUtils.hideKeyboard(fragment.requireContext())
        // Null while no city has been picked, and passed on as null.
        val cityId = data.value?.id
        fragment.openCitySelect(
            item.id,
            data.countryId,
            cityId
        )
    }
}
