/*
 * Field data for a chosen country; it is empty when there is no country or the country id is 0.
 */
package com.vk.market.orders.checkout

data class CountryFieldData(val value: Country?) : FieldData() {
    override val isEmpty: Boolean = value == null || value.id == 0
}
