/*
 * Base type for checkout rows, carrying the view type and an optional id.
 */
package com.vk.market.orders.adapter

abstract class MarketCartCheckoutAdapterItem(
    val viewType: Int,
    open val id: String?
)
