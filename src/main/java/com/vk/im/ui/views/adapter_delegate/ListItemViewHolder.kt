/*
 * The holder type DelegationAdapter works with: its onViewRecycled calls unbind and then
 * cancelAnimation on each holder. The hooks do nothing unless a subclass overrides them.
 */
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

    /** The holder is recycled: what it started for its item stops. */
    open fun unbind() {}

    /** The holder is recycled while an animation of its row runs: the animation stops. */
    open fun cancelAnimation() {}
}
