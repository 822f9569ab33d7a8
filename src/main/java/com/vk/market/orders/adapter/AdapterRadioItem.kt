/*
 * Radio row model; the adapter forwards all six non-id fields unchanged to
 * MarketCartCheckoutRadioHolder, and clickListener receives a Boolean.
 */
package com.vk.market.orders.adapter

import com.vk.market.orders.adapter.MarketCartCheckoutAdapter.Companion.VIEW_TYPE_RADIO

data class AdapterRadioItem(
    override val id: String?,
    val checked: Boolean,
    val title: CharSequence?,
    val text: CharSequence?,
    val errorText: CharSequence?,
    val isValid: Boolean,
    val clickListener: ((Boolean) -> Unit)?
) : MarketCartCheckoutAdapterItem(VIEW_TYPE_RADIO, id)
