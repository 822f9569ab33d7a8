/*
 * Holds a pick point field's value and its supported service ids.
 */
package com.vk.market.orders.checkout

data class PickPointFieldData(
    val value: String?,
    val supportedServiceIds: List<String>?
) : FieldData() {
    /**
     * Computed once at construction: a null or zero-length value counts as empty.
     */
    override val isEmpty: Boolean = value.isNullOrEmpty()
}
