/*
 * Adapter for a dropdown of comment sort orders. bindState keeps the holder's State weakly and
 * loads its options as the items. Each row shows an option's title and is marked selected when its
 * id equals state.current. A tap on a row hands that row's item to the click listener.
 */
package com.vk.newsfeed.adapters

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.comments.CommentsOrder
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.extensions.onClick
import com.vk.lists.SimpleAdapter
import com.vk.newsfeed.holders.CommentsOrderDropdownHolder
import com.vtosters.lite.ui.holder.RecyclerHolder
import java.lang.ref.WeakReference

class CommentsOrderMenuItemsAdapter : SimpleAdapter<CommentsOrder.Item, RecyclerView.ViewHolder>() {

    interface OnItemClickListener2 {
        fun onItemClick(item: CommentsOrder.Item)
    }

    init {
        // Ids are positions, so an item's id changes if the options are reordered. setHasStableIds
        // has to run before any observer is registered, which is why it sits in init.
        setHasStableIds(true)
    }

    private var stateRef: WeakReference<CommentsOrderDropdownHolder.State>? = null

    private fun getState(): CommentsOrderDropdownHolder.State? {
        return stateRef?.get()
    }

    private var itemClickListener: OnItemClickListener2? = null

    fun setItemClickListener(l: OnItemClickListener2?) {
        this.itemClickListener = l
    }

    fun bindState(state: CommentsOrderDropdownHolder.State) {
        stateRef = WeakReference(state)
        setItems(state.options)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the State has been collected, nothing is bound and the row keeps whatever it showed
        // before.
        items.getOrNull(position)?.let { m ->
            getState()?.let { state ->
                (holder as? OrderItemHolder)?.bind(m, state)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = OrderItemHolder(parent)
        // The item and the listener are read at click time, so a listener set after the holder is
        // created still receives taps.
        holder.itemView.onClick {
            holder.getItem()?.let {
                itemClickListener?.onItemClick(it)
            }
        }
        return holder
    }

    private class OrderItemHolder(parent: ViewGroup?) : RecyclerHolder<CommentsOrder.Item>(com.vk.newsfeed.R.layout.comments_order_menu_item, parent) {

        private val textView = itemView as TextView

        init {

            val selectedColor = VKThemeHelper.resolveColor(com.vtosters.lite.R.attr.accent)
            val normalColor = VKThemeHelper.resolveColor(com.vtosters.lite.R.attr.text_primary)

            // ColorStateList uses the first state set that matches. The selected entry therefore
            // comes first, and the empty set, which matches every state, acts as the default.
            textView.setTextColor(
                ColorStateList(
                    /* states = */ arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
                ), /* colors = */ intArrayOf(
                    selectedColor,
                    normalColor
                )
                )
            )
        }

        override fun bind(item: CommentsOrder.Item) {
            textView.text = item.title
        }

        fun bind(item: CommentsOrder.Item, state: CommentsOrderDropdownHolder.State) {
            bindItem(item)
            // isSelected drives the colour list above: accent for the current order, text_primary
            // for the others.
            textView.isSelected = item.id == state.current
        }
    }


}
