/*
 * Replaces the items through a computed diff instead of a full refresh, so unchanged rows keep
 * their views.
 */
package com.vk.im.ui.views.adapter_delegate

import androidx.recyclerview.widget.DiffUtil

/**
 * A [DelegationAdapter] that tells the list only what changed between the old and the new items:
 * items with the same id are the same item, and an equal one is unchanged.
 */
open class DiffUtilDelegationAdapter : DelegationAdapter() {

    override fun setItems(items: List<ListItem>) {
        val old = getItems()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val a = old[oldPosition]
                val b = items[newPosition]
                // Items of different classes are never the same, even with equal ids.
                return a.javaClass == b.javaClass && a.itemId == b.itemId
            }
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == items[newPosition]
        })
        // The new list is in place before the updates go out, so any position the list asks about
        // afterwards resolves against it.
        swapItems(items)
        diff.dispatchUpdatesTo(this)
    }
}
