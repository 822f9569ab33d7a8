/*
 * Base data set that sends change notifications to registered RecyclerView.AdapterDataObserver
 * instances, and builds an observer that relays them to a RecyclerView adapter. Subclasses change
 * their items and then call the notify methods. Each notify method walks the observers in
 * registration order, and the single-item variants pass a count of 1. createObserver returns a
 * forwarding observer that adds an offset to every position, so this data set can sit after other
 * rows in one adapter.
 */
package com.vk.lists

import androidx.recyclerview.widget.RecyclerView

abstract class BaseListDataSet<T : Any> : DataSet<T> {
    /**
     * Registration order is notification order, and registerObserver keeps duplicates out.
     */
    private val observers = ArrayList<RecyclerView.AdapterDataObserver>()
    fun notifyChanged() {
        for (i in 0 until observers.size) {
            observers[i].onChanged()
        }
    }

    fun notifyItemChanged(position: Int) {
        for (i in 0 until observers.size) {
            observers[i].onItemRangeChanged(position, 1)
        }
    }

    fun notifyItemInserted(position: Int) {
        for (i in 0 until observers.size) {
            observers[i].onItemRangeInserted(position, 1)
        }
    }

    fun notifyItemMoved(fromPosition: Int, toPosition: Int) {
        for (i in 0 until observers.size) {
            observers[i].onItemRangeMoved(fromPosition, toPosition, 1)
        }
    }

    fun notifyItemRangeChanged(positionStart: Int, itemCount: Int) {
        for (i in 0 until observers.size) {
            observers[i].onItemRangeChanged(positionStart, itemCount)
        }
    }

    fun notifyItemRangeInserted(positionStart: Int, itemCount: Int) {
        for (i in 0 until observers.size) {
            observers[i].onItemRangeInserted(positionStart, itemCount)
        }
    }

    fun notifyItemRangeRemoved(positionStart: Int, itemCount: Int) {
        for (i in 0 until observers.size) {
            observers[i].onItemRangeRemoved(positionStart, itemCount)
        }
    }

    fun notifyItemRemoved(position: Int) {
        for (i in 0 until observers.size) {
            observers[i].onItemRangeRemoved(position, 1)
        }
    }

    /**
     * Registering an equal observer again does nothing, so one change never reaches the same
     * observer twice.
     */
    final override fun registerObserver(observer: RecyclerView.AdapterDataObserver) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    /**
     * The offset is read again on every forwarded call, so it may change between notifications.
     */
    interface OffsetProvider {
        fun offset(): Int
    }

    companion object {
        @JvmOverloads
        fun createObserver(adapter: RecyclerView.Adapter<*>, offsetProvider: OffsetProvider = object : OffsetProvider {
            override fun offset() = 0
        }): RecyclerView.AdapterDataObserver {
            return ForwardingAdapterObserver(adapter, offsetProvider)
        }

        // Forwards data set changes to the adapter, shifting positions by the provided offset.
        private class ForwardingAdapterObserver(private val adapter: RecyclerView.Adapter<*>, private val offsetProvider: OffsetProvider) : RecyclerView.AdapterDataObserver() {
            /**
             * A whole-set change needs no offset, and the adapter rebinds every row, including
             * rows outside this data set.
             */
            override fun onChanged() {
                adapter.notifyDataSetChanged()
            }

            /**
             * Example: with offset 2, a change at 0 with count 3 marks adapter positions 2, 3 and
             * 4.
             */
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                adapter.notifyItemRangeChanged(offsetProvider.offset() + positionStart, itemCount)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                adapter.notifyItemRangeChanged(offsetProvider.offset() + positionStart, itemCount, payload)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                adapter.notifyItemRangeInserted(offsetProvider.offset() + positionStart, itemCount)
            }

            // Only single-item moves can be forwarded; anything else refreshes the whole adapter.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                // Both ends get the same offset. notifyItemMoved above always passes count 1, so
                // it is forwarded as a move; any other count falls back to a full refresh.
                if (itemCount == 1) adapter.notifyItemMoved(offsetProvider.offset() + fromPosition, offsetProvider.offset() + toPosition) else adapter.notifyDataSetChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                adapter.notifyItemRangeRemoved(offsetProvider.offset() + positionStart, itemCount)
            }

        }
    }
}
