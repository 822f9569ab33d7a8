/*
 * Renders ButtonItem rows in the delegate-based list adapter. The delegate claims button items and
 * inflates a holder for them. The holder shows the title and, on a tap, passes the callback
 * whichever item it last bound.
 */
package com.vk.im.ui.components.contacts.vc.button

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

/** Rows of [ButtonItem]; a tap goes to [ButtonCallback.onButtonClick]. */
class ButtonViewTypeDelegate(
    private val inflater: LayoutInflater,
    private val callback: ButtonCallback
) : ViewTypeDelegate<ButtonItem>() {

    /**
     * Claims every ButtonItem subtype, so all three buttons share one layout and one holder type.
     */
    override fun isForItem(item: ListItem): Boolean = item is ButtonItem

    /**
     * Passing false inflates the view without attaching it to parent, which leaves the adapter to
     * add it.
     */
    override fun createViewHolder(parent: ViewGroup): ButtonVh =
        ButtonVh(inflater.inflate(R.layout.vkim_contacts_button_vh, parent, false), callback)
}

class ButtonVh(itemView: View, private val callback: ButtonCallback) : ListItemViewHolder<ButtonItem>(itemView) {
    private val title: TextView = itemView.findViewById(R.id.vkim_content)
    private lateinit var item: ButtonItem

    init {
        // The listener reads item when the tap happens, so a recycled holder reports the button it
        // was last bound to; bind must run before a tap because item is lateinit.
        itemView.setOnClickListener { callback.onButtonClick(item) }
    }

    override fun bind(item: ButtonItem) {
        this.item = item
        title.setText(item.title)
    }
}
