/*
 * Gives list holders the bound item, plus shortcuts to the context and to child views; subclasses
 * fill the view in onBind.
 */
package com.vk.common.holders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.items.RecyclerItem

/** The view holder of a [RecyclerItem]: [bind] keeps the item and hands it to [onBind]. */
abstract class BaseItemHolder<T : RecyclerItem>(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Reading item before the first bind throws, as it is lateinit.
     */
    lateinit var item: T
        private set

    val context: Context
        get() = itemView.context

    fun bind(item: T) {
        this.item = item
        onBind(item)
    }

    abstract fun onBind(item: T)

    fun findView(id: Int): View = itemView.findViewById(id)
}
