/*
 * Field data for a chosen city and an optional country id; it is empty when there is no city or
 * the city id is 0.
 */
package com.vk.market.orders.checkout

data class CityFieldData(val value: City?, val countryId: Int?) : FieldData() {
    override val isEmpty: Boolean = value == null || value.id == 0
}
