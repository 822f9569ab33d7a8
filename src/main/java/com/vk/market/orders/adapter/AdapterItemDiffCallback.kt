/*
 * Tells the list diff how to match checkout rows.
 */
package com.vk.market.orders.adapter

import com.vk.lists.DiffListDataSet

internal class AdapterItemDiffCallback : DiffListDataSet.DiffCallback<MarketCartCheckoutAdapterItem>() {
    override fun isSameContent(
        oldItem: MarketCartCheckoutAdapterItem,
        newItem: MarketCartCheckoutAdapterItem
    ): Boolean {
        return oldItem == newItem
    }

    override fun isSameItem(
        oldItem: MarketCartCheckoutAdapterItem,
        newItem: MarketCartCheckoutAdapterItem
    ): Boolean {
        // Rows are one item when both id and view type match; two null ids match too.
        return oldItem.id == newItem.id && oldItem.viewType == newItem.viewType
    }
}
