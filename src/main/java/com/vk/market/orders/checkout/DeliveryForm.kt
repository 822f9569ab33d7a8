/*
 * Groups the delivery options, the delivery input fields and the price lines of a checkout form.
 */
package com.vk.market.orders.checkout

data class DeliveryForm(
    val deliveryOptions: List<DeliveryOption>,
    val deliveryInfoFields: List<InputField>,
    val prices: List<MoneyRecord>
) {
    /**
     * Set when the form is built, so building a form with no selected option throws
     * NoSuchElementException.
     */
    val selectedOption: DeliveryOption = deliveryOptions.first { it.isSelected }

    fun findOptionById(id: String?) = deliveryOptions.firstOrNull { it.id == id }
}
