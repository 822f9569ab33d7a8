/*
 * Routes each list item to a delegate by asking the delegates, in ascending view-type order,
 * whether the item is theirs; the key that answers becomes the item's view type.
 * onCreateViewHolder and onBindViewHolder look up that same key again, so a delegate's key must
 * stay fixed while the list shows its items. setItems refreshes every row, while swapItems leaves
 * the notification to a subclass.
 */
package com.vk.im.ui.views.adapter_delegate

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose view types are [ViewTypeDelegate]s, kept by view type: each item goes to
 * the first delegate (in view-type order) that is for it.
 */
open class DelegationAdapter(hasStableIds: Boolean = false) : RecyclerView.Adapter<ListItemViewHolder<ListItem>>() {

    private val delegates = SparseArray<ViewTypeDelegate<*>>()
    private var items: List<ListItem> = emptyList()

    init {
        setHasStableIds(hasStableIds)
    }

    fun getDelegates(): SparseArray<ViewTypeDelegate<*>> = delegates

    /** A delegate that takes the items of [type] (and its subclasses) under the next free view type. */
    fun <T : ListItem> addDelegate(type: Class<T>, factory: (ViewGroup) -> ListItemViewHolder<out T>) {
        // SparseArray keys are sorted, so the last key is the largest and the new key follows it:
        // with keys 0 and 1, the next delegate gets 2.
        val key = if (delegates.size() == 0) 0 else delegates.keyAt(delegates.size() - 1) + 1
        delegates.put(key, SimpleDelegate<T>(type, factory as (ViewGroup) -> ListItemViewHolder<T>))
    }

    fun registerViewType(type: Class<ListItem>, factory: (ViewGroup) -> ListItemViewHolder<out ListItem>) =
        addDelegate(type, factory)

    fun getItems(): List<ListItem> = items

    open fun setItems(items: List<ListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    /** Replaces the items without telling the list (a subclass tells it what changed). */
    protected fun swapItems(items: List<ListItem>) {
        this.items = items
    }

    override fun getItemCount(): Int = items.size

    /**
     * Used only when stable ids are on; the item's id is widened to Long.
     */
    override fun getItemId(position: Int): Long = items[position].itemId.toLong()

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        for (i in 0 until delegates.size()) {
            if (delegates.valueAt(i).isForItem(item)) return delegates.keyAt(i)
        }
        // An item that no delegate accepts fails at once, with its position in the message.
        throw IllegalStateException("No delegate for item $item at $position")
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder<ListItem> {
        val delegate = delegates.get(viewType) ?: throw IllegalStateException("No delegate for view type $viewType")
        return delegate.createViewHolder(parent) as ListItemViewHolder<ListItem>
    }

    override fun onBindViewHolder(holder: ListItemViewHolder<ListItem>, position: Int) {
        // A full bind is the payload bind with an empty payload list.
        onBindViewHolder(holder, position, emptyList())
    }

    override fun onViewRecycled(holder: ListItemViewHolder<ListItem>) {
        holder.unbind()
        holder.cancelAnimation()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ListItemViewHolder<ListItem>, position: Int, payloads: List<Any>) {
        val delegate = delegates.get(holder.itemViewType) as ViewTypeDelegate<ListItem>
        delegate.bindViewHolder(holder, items[position], payloads)
    }
}
