/*
 * Tells DiffUtil how the contacts list changed between two item snapshots: rows match by itemId,
 * and their contents match by equals. Every changed row gets the same payload object, so changes
 * reach the adapter as payload binds.
 */
package com.vk.im.ui.components.contacts.vc

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.ui.views.adapter_delegate.ListItem

class ContactsDiffCallback(
    private val oldItems: List<ListItem>,
    private val newItems: List<ListItem>) : DiffUtil.Callback() {

    /**
     * One marker object per callback instance, returned for every change.
     */
    private val changePayload = Any()

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val left = oldItems[oldItemPosition]
        val right = newItems[newItemPosition]
        return left.itemId == right.itemId
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? = changePayload

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
