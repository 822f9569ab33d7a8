/*
 * Binds a header row for the orders list: it shows a title and, only when an order is supplied, a
 * "more" link that opens that order's details screen.
 */
package com.vk.market.orders.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.common.OrderExtended
import com.vk.extensions.findViewWithClick
import com.vk.market.orders.MarketOrderFragment
import com.vk.medianative.R

class MarketOrdersHeaderHolder(parent: ViewGroup, @LayoutRes layoutRes: Int = 2131558982) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {

    private val titleTextView: TextView = itemView.findViewById(R.id.title)
    /**
     * The click handler reads the order field when clicked, so it opens whatever order the latest
     * bind stored; if none is stored, the click does nothing.
     */
    private val moreTextView: TextView = itemView.findViewWithClick(R.id.more) {
        order?.let {
            MarketOrderFragment.OrderDetailsOpener(it).open(parent.context)
        }
    }
    private var order: OrderExtended? = null

    fun bind(title: String?, order: OrderExtended?) {
        this.order = order
        titleTextView.text = title
        if (order != null) {
            moreTextView.visibility = View.VISIBLE
        } else {
            moreTextView.visibility = View.GONE
        }
    }
}
