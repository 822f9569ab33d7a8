/*
 * Title and text row model; the adapter passes title, text and isPrimary to
 * MarketCartCheckoutDataRowHolder, with isPrimary defaulting to true.
 */
package com.vk.market.orders.adapter

import com.vk.market.orders.adapter.MarketCartCheckoutAdapter.Companion.VIEW_TYPE_DATA_ROW

data class AdapterDataRowItem(
    override val id: String? = null,
    val title: CharSequence?,
    val text: CharSequence?,
    val isPrimary: Boolean = true
) : MarketCartCheckoutAdapterItem(VIEW_TYPE_DATA_ROW, id)
