/*
 * Describes one delivery choice; an id equal to "default", ignoring letter case, marks it as the
 * default.
 */
package com.vk.market.orders.checkout

data class DeliveryOption(
    val id: String,
    val title: String?,
    val description: String?,
    val error: String?,
    val isSelected: Boolean
) {
    val isDefault: Boolean = "default".equals(id, true)
}
