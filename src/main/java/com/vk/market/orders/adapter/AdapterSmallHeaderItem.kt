/*
 * Small header model; only title reaches MarketCartCheckoutSmallHeaderHolder, and id defaults to
 * null.
 */
package com.vk.market.orders.adapter

import com.vk.market.orders.adapter.MarketCartCheckoutAdapter.Companion.VIEW_TYPE_SMALL_HEADER

data class AdapterSmallHeaderItem(
    override val id: String? = null,
    val title: String?
) : MarketCartCheckoutAdapterItem(VIEW_TYPE_SMALL_HEADER, id)
