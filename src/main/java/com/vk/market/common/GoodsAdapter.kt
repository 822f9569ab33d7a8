/*
 * Holds the goods items in memory and creates and binds holders through the given binder. A
 * holder's tapped position is looked up in the current list and passed as an item to the click
 * listener.
 */
package com.vk.market.common

import android.view.ViewGroup
import com.vk.core.extensions.CollectionExt

class GoodsAdapter<T: GoodViewModel, VH : BaseGoodsViewHolder<T>>(private val binder: GoodsAdapterBinder<T, VH>, private val clickListener: (T) -> Unit): BaseGoodsAdapter<T, VH>() {

    private val items = mutableListOf<T>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return binder.createViewHolder(parent) { adapterPosition -> clickListener(items[adapterPosition]) }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        binder.bindViewHolder(holder, items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun addItems(items: List<T>) {
        val positionStart = this.items.size
        this.items.addAll(items)
        // Only the new range is announced. With 20 items and 10 added, positions 20 to 29 are
        // reported as inserted.
        notifyItemRangeInserted(positionStart, items.size)
    }

    override fun setItems(items: List<T>) {
        CollectionExt.setAll(this.items, items)
        notifyDataSetChanged()
    }
}
