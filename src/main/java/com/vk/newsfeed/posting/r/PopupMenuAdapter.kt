/*
 * Keeps an in-memory list of PopupMenuItem objects and shows each one through a
 * PopupMenuViewHolder, which forwards clicks to the listener given to the constructor. Callers
 * replace the whole list with setItems, or look up an item by id to remove it or toggle its
 * enabled flag, and each change sends the matching RecyclerView notification.
 */
package com.vk.newsfeed.posting.r

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.ItemClickListener

/**
 * List adapter for popup menu
 */
class PopupMenuAdapter(listener: ItemClickListener<PopupMenuItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<PopupMenuItem>()
    private val listener: ItemClickListener<PopupMenuItem> = listener

    /**
     * Bind new data
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<PopupMenuItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Remove item from list
     * @param id item id
     */
    fun removeItem(id: Int) {
        // Only the first item with this id is affected; an unknown id leaves the list unchanged
        // and sends no notification.
        val index = items.indexOfFirst { it.id == id }
        if (index == -1 ) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Set item enabled
     * @param id item id
     * @param enabled enabled
     */
    fun setItemEnabled(id: Int, enabled: Boolean) {
        val index = items.indexOfFirst { it.id == id }
        if (index == -1 ) return
        items[index].enabled = enabled
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PopupMenuViewHolder(parent, listener)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PopupMenuViewHolder) {
            holder.bind(items[position])
        }
    }

    override fun getItemCount() = items.size
}
