/*
 * Shows a flat list of Item values in a RecyclerView with one holder class per Item subtype.
 * getItemViewType maps each item to a code, onCreateViewHolder maps that code back to a holder,
 * onBindViewHolder gives the holder its item plus the shared click listener, and onViewRecycled
 * clears both.
 */
package com.vk.im.ui.components.viewcontrollers.popup.create_msg

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CreateMsgAdapter : RecyclerView.Adapter<ItemViewHolder<Item>>() {
    private var items = emptyList<Item>()
    private var itemClickListener: ((Item) -> Unit)? = null

    override fun onViewRecycled(holder: ItemViewHolder<Item>) {
        holder.unbind()
    }

    override fun onBindViewHolder(holder: ItemViewHolder<Item>, position: Int) {
        holder.bind(items[position], itemClickListener)
    }

    fun setItemClickListener(l: ((Item) -> Unit)?) {
        // The same listener reference skips a rebind, while a new one triggers a full refresh so
        // every visible holder picks it up.
        if (l != itemClickListener) {
            itemClickListener = l
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Codes only need to be distinct and match onCreateViewHolder; a new Item subtype won't
     * compile here until it gets one.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is Item.ProfileItem -> 1
        is Item.DividerItem -> 2
        is Item.LoadingItem -> 5
        is Item.NewMsgItem -> 3
        is Item.NewChatItem -> 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<Item> {
        return when (viewType) {
            1 -> ProfileViewHolder.create(parent) as ItemViewHolder<Item>
            2 -> DividerViewHolder.create(parent) as ItemViewHolder<Item>
            3 -> NewMsgViewHolder.create(parent) as ItemViewHolder<Item>
            4 -> NewChatViewHolder.create(parent) as ItemViewHolder<Item>
            5 -> LoadingViewHolder.create(parent) as ItemViewHolder<Item>
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    fun setItems(newItems: List<Item>) {
        if (items != newItems) {
            items = newItems
            notifyDataSetChanged()
        }
    }
}
