/*
 * Footer row carrying the formatted total and summed item quantity.
 */
package com.vk.market.orders.adapter

internal data class FooterAdapterItem(val totalAmount: String, val goodCount: Int) : AdapterItem(ItemType.TYPE_FOOTER)
