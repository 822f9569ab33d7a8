/*
 * Keeps the rows' items in one list and tells RecyclerView about each change through the matching
 * notify call. Binding and the attach, detach and recycle events are passed on only to holders
 * that are MusicViewHolder. Any other holder is left alone.
 */
package com.vk.music.ui.common

import androidx.recyclerview.widget.RecyclerView

/** A list of items of type T shown by music holders: each row binds its item and position. */
abstract class MusicAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    val items = ArrayList<T>()

    /**
     * Same as getItemAt. Both throw for a position outside the list.
     */
    fun get(position: Int): T = items[position]

    fun getItemAt(position: Int): T = items[position]

    /** The item at [position] becomes [item]. */
    operator fun set(position: Int, item: T) {
        items[position] = item
        // Only this row is redrawn.
        notifyItemChanged(position)
    }

    /**
     * Null clears the list. Since the whole list is reported as changed, item animations are lost.
     */
    open fun setItems(list: List<T>?) {
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    /** Appends [list] after the items shown. */
    open fun addItems(list: List<T>) {
        val start = items.size
        items.addAll(list)
        // For example, with 3 items, adding 2 more reports an insert at 3 with a count of 2.
        notifyItemRangeInserted(start, list.size)
    }

    open fun add(obj: T?) {
        // Null items are ignored and never stored.
        if (obj == null) return
        items.add(obj)
        notifyItemInserted(items.size - 1)
    }

    /** Puts [obj] at [position]. */
    open fun insert(position: Int, obj: T?) {
        if (obj == null) return
        // The position must be within 0 and the list's size, or the list throws.
        items.add(position, obj)
        notifyItemInserted(position)
    }

    /** Puts [item] in the place of each item [predicate] holds for. */
    fun replaceIf(predicate: (T?) -> Boolean, item: T) {
        // Each match is replaced and reported on its own. With no matches, nothing changes.
        for (i in items.indices) {
            if (predicate(items[i])) {
                items[i] = item
                notifyItemChanged(i)
            }
        }
    }

    /** Takes [obj] out of the list. */
    open fun remove(obj: T) {
        // Only the first equal item is removed. An item that is not in the list is ignored.
        val index = items.indexOf(obj)
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Holders that are not MusicViewHolder are not bound here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (holder as? MusicViewHolder<T>)?.bind(items[position], position)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        (holder as? MusicViewHolder<*>)?.onAttached()
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        (holder as? MusicViewHolder<*>)?.onDetached()
    }

    override fun onViewRecycled(holder: VH) {
        (holder as? MusicViewHolder<*>)?.onRecycled()
    }
}
