package com.vk.market.orders.adapter

import com.vk.lists.DiffListDataSet

internal class AdapterItemDiffCallback : DiffListDataSet.DiffCallback<AdapterItem>() {
    override fun areContentsTheSame(
        oldItem: AdapterItem,
        newItem: AdapterItem
    ): Boolean {
        // Field-wise equality, so any changed field, including a new callback instance, makes the
        // row rebind.
        return oldItem == newItem
    }

    override fun areItemsTheSame(
        oldItem: AdapterItem,
        newItem: AdapterItem
    ): Boolean {
        // Same id alone is not enough: rows of different view types never count as the same item,
        // even with a shared or null id.
        return oldItem.id == newItem.id && oldItem.viewType == newItem.viewType
    }
}
