/*
 * Binds a block header's title string and reports taps on the whole row with that header's id.
 */
package com.vk.menu.holders

import android.view.View
import android.widget.TextView
import com.vk.common.holders.BaseItemHolder
import com.vk.menu.R
import com.vk.menu.g.SearchMenuHeaderItem

/** The title of a block of the menu; a tap passes the header's id to the callback. */
class SearchMenuHeaderHolder(view: View, private val onHeaderClick: (Int) -> Unit) : BaseItemHolder<SearchMenuHeaderItem>(view) {
    init {
        // The listener is set once but reads item at tap time, so it reports whichever header is
        // bound then.
        itemView.setOnClickListener { onHeaderClick(item.id) }
    }

    override fun onBind(item: SearchMenuHeaderItem) {
        (findView(R.id.title) as TextView).setText(item.title)
    }
}
