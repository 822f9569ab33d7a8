/*
 * Plain text row model; every argument has a default, so AdapterTextItem() is a valid empty,
 * non-accent row.
 */
package com.vk.market.orders.adapter

import com.vk.market.orders.adapter.MarketCartCheckoutAdapter.Companion.VIEW_TYPE_TEXT

data class AdapterTextItem(
    override val id: String? = null,
    val title: CharSequence? = null,
    val text: CharSequence? = null,
    val isAccent: Boolean = false
) : MarketCartCheckoutAdapterItem(VIEW_TYPE_TEXT, id)
