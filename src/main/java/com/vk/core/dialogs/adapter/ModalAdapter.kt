/*
 * Keeps its own copy of the items. Each created row is inflated from the one layout and handed
 * once to the binder, which collects its views into a ViewReferrer that every later bind reuses.
 * Clicks go to the optional listener along with the item that was bound at that time.
 */
package com.vk.core.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The list of a modal sheet: each item is inflated from one layout and bound by a [ModalItemBinder]. */
class ModalAdapter<T> private constructor(
    private val layout: Int,
    private val inflater: LayoutInflater,
    private val binder: ModalItemBinder<T>,
    private val listener: OnItemClickListener<T>?
) : RecyclerView.Adapter<ModalAdapter.Holder>() {

    interface OnItemClickListener<T> {
        fun onItemClick(view: View, item: T, position: Int)
    }

    private val items = ArrayList<T>()

    fun setItems(items: List<T>) {
        this.items.clear()
        // The items are copied, so later edits to the caller's list don't reach the adapter until
        // setItems is called again.
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(layout, parent, false)
        return Holder(view, binder.createReferrer(view))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        binder.bind(holder.referrer, item, position)
        // The position is read at click time and can be RecyclerView.NO_POSITION if the row was
        // just removed, while item is the one captured when the row was bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, item, holder.adapterPosition) }
    }

    class Holder(view: View, val referrer: ViewReferrer) : RecyclerView.ViewHolder(view)

    class Builder<T> {
        private var layout = 0
        private var inflater: LayoutInflater? = null
        private var binder: ModalItemBinder<T>? = null
        private var listener: OnItemClickListener<T>? = null

        fun setLayout(layout: Int, inflater: LayoutInflater) = apply {
            this.layout = layout
            this.inflater = inflater
        }

        fun setBinder(binder: ModalItemBinder<T>) = apply { this.binder = binder }

        fun setListener(listener: OnItemClickListener<T>?) = apply { this.listener = listener }

        /**
         * Throws NullPointerException unless setLayout and setBinder were called first.
         */
        fun build(): ModalAdapter<T> = ModalAdapter(layout, inflater!!, binder!!, listener)
    }
}
