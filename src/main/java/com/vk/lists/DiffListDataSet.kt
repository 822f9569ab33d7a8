/*
 * List data set that, when given a DiffCallback, replaces its contents by diffing current against
 * new items with DiffUtil and replaying the result as fine-grained notifications. Without a
 * callback it swaps the items and sends one full change notification. It implements
 * ListUpdateCallback, so the diff result is dispatched straight to itself, and each callback maps
 * onto a BaseListDataSet notify method.
 */
package com.vk.lists

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback

class DiffListDataSet<T : Any> @JvmOverloads constructor(callback: DiffCallback<T>? = null) : ListDataSet<T>(), ListUpdateCallback {
    private var callback: DiffCallback<T>? = null

    fun setDiffCallback(callback: DiffCallback<T>?) {
        this.callback = callback
    }

    override fun clear() {
        // With a callback, clearing reports a removed range instead of a full change; for example,
        // 5 items give removed(0, 5).
        if (callback != null) {
            val oldSize = items.size
            items.clear()
            notifyItemRangeRemoved(0, oldSize)
        } else {
            super.clear()
        }
    }

    /**
     * The payload is dropped, so observers get a plain range change.
     */
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        notifyItemRangeChanged(position, count)
    }

    override fun onInserted(position: Int, count: Int) {
        notifyItemRangeInserted(position, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onRemoved(position: Int, count: Int) {
        notifyItemRangeRemoved(position, count)
    }

    abstract class DiffCallback<T : Any> : DiffUtil.Callback() {
        private var oldList: List<T>? = null
        private var newList: List<T>? = null
        abstract fun isSameItem(oldItem: T, newItem: T): Boolean
        abstract fun isSameContent(oldItem: T, newItem: T): Boolean
        /**
         * Throws if called while no lists are set. setItems calls calculateDiff only between
         * setLists and clearLists.
         */
        override fun getOldListSize(): Int {
            return oldList!!.size
        }

        override fun getNewListSize(): Int {
            return newList!!.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return isSameItem(oldList!![oldItemPosition], newList!![newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return isSameContent(oldList!![oldItemPosition], newList!![newItemPosition])
        }

        fun setLists(oldList: List<T>?, newList: List<T>?) {
            this.oldList = oldList
            this.newList = newList
        }

        fun clearLists() {
            oldList = null
            newList = null
        }
    }

    override fun setItems(items: MutableList<T>?) {
        val callback = callback
        if (items == null) {
            clear()
        } else if (callback != null) {
            // This is the live backing list, not a snapshot.
            val oldItems = this.items
            callback.setLists(oldItems, items)
            // Runs while this.items still holds the old contents. The lists are released right
            // after, so the callback keeps no references to them.
            val result = DiffUtil.calculateDiff(callback)
            callback.clearLists()
            this.items.clear()
            this.items.addAll(items)
            // Dispatch happens after the swap, so observers that read the data set see the new
            // items.
            result.dispatchUpdatesTo(this)
        } else {
            this.items.clear()
            this.items.addAll(items)
            notifyChanged()
        }
    }

    /**
     * Runs after the property's null initializer above, so the constructor value sticks. If this
     * block were moved above that declaration, the value would be reset to null.
     */
    init {
        this.callback = callback
    }
}
