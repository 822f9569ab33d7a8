package com.vk.market.orders.checkout

/**
 * Exact, case-sensitive comparison with the field id.
 */
internal class IdMatcher(private val id: String) : Function1<DeliveryField, Boolean> {
    fun matchesId(info: DeliveryField): Boolean = info.id == id
    override operator fun invoke(info: DeliveryField): Boolean = matchesId(info)
}
