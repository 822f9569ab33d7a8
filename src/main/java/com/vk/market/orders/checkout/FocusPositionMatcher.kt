/*
 * Predicate that is true only for checkout adapter items whose id equals the id it was built with.
 */
package com.vk.market.orders.checkout

import com.vk.market.orders.adapter.MarketCartCheckoutAdapterItem

private class FocusPositionMatcher(private val id: String) : (MarketCartCheckoutAdapterItem) -> Boolean {
    override fun invoke(item: MarketCartCheckoutAdapterItem): Boolean {
        return item.id == id
    }
}
