/*
 * Holds the rows in its own list and drives RecyclerView from it. A row's view type is the layout
 * resource that gets inflated for its holder; a subclass creates that holder in createHolder, and
 * the holder binds the row at its position. insertAll and removeAt change the list and report only
 * the affected range.
 */
package com.vk.common.e

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.holders.BaseItemHolder
import com.vk.common.items.RecyclerItem

/**
 * A list of [RecyclerItem]s: an item's view type is its layout, inflated for [createHolder].
 * With stableIds the items' ids are the adapter's stable ids.
 */
abstract class BaseItemAdapter<T : RecyclerItem>(stableIds: Boolean) : RecyclerView.Adapter<BaseItemHolder<T>>() {

    private val items = ArrayList<T>()

    init {
        setHasStableIds(stableIds)
    }

    abstract fun createHolder(view: View, viewType: Int): BaseItemHolder<out T>

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].getViewType()

    override fun getItemId(position: Int) = items[position].getItemId()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemHolder<T> =
        createHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), viewType) as BaseItemHolder<T>

    override fun onBindViewHolder(holder: BaseItemHolder<T>, position: Int) = holder.bind(items[position])

    operator fun get(position: Int): T = items[position]

    fun indexOfFirst(predicate: (T) -> Boolean) = items.indexOfFirst(predicate)

    fun insertAll(index: Int, list: List<T>) {
        items.addAll(index, list)
        // Reported after the list changes, so the RecyclerView reads the new count and rows.
        notifyItemRangeInserted(index, list.size)
    }

    fun removeAt(index: Int) {
        items.removeAt(index)
        notifyItemRemoved(index)
    }
}
