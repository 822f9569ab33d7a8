package com.vk.im.ui.views.adapter_delegate

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A view holder of a delegate adapter's list, showing one item of type T. */
abstract class ListItemViewHolder<T : ListItem>(view: View) : RecyclerView.ViewHolder(view) {

    /** The context of the holder's view. */
    val context: android.content.Context
        get() = itemView.context

    abstract fun bind(item: T)

    /** The row leaves the screen: a holder with something running (an animation) stops it. */
    open fun hide() {}
}
