/*
 * Cart footer row that shows a preformatted total and a description whose plural form depends on
 * the quantity. bindTotal passes the quantity twice, once to choose the plural form and once as
 * the format argument, so for 3 items the string gets 3 as its value.
 */
package com.vk.market.orders.adapter.holders

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.inflate
import com.vk.medianative.R

class MarketCartFooterHolder(group: ViewGroup, @LayoutRes layoutRes: Int = 2131558968)
    : RecyclerView.ViewHolder(group.inflate(layoutRes, attachToRoot = false)) {
    private val totalValueView: TextView = itemView.findViewById(R.id.total_value)
    private val totalDescriptionView: TextView = itemView.findViewById(R.id.total_description)

    fun bindTotal(totalValue: String, quantity: Int) {
        totalValueView.text = totalValue
        totalDescriptionView.text = itemView.resources.getQuantityString(2131755089, quantity, quantity)
    }
}
