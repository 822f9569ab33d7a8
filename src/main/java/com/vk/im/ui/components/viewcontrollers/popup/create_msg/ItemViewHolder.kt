/*
 * Base holder that stores the bound item and listener. One click handler, set in init, forwards
 * clicks to them, so a click before bind or after unbind does nothing.
 */
package com.vk.im.ui.components.viewcontrollers.popup.create_msg

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.onClick

abstract class ItemViewHolder<T : Item>(view: View) : RecyclerView.ViewHolder(view) {
    private var item: T? = null
    private var listener: ((T) -> Unit)? = null

    init {
        view.onClick {
            item?.let {
                listener?.invoke(it)
            }
        }
    }

    open fun bind(item: T, listener: ((T) -> Unit)?) {
        this.item = item
        this.listener = listener
    }

    open fun unbind() {
        item = null
        listener = null
    }
}
