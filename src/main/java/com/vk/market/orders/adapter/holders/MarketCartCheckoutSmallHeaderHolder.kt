/*
 * Shows a smaller title within a section; bind casts itemView to TextView, so the layout's root
 * must be one or binding throws.
 */
package com.vk.market.orders.adapter.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vtosters.lite.R

/** A small title inside a section of the checkout form. */
class MarketCartCheckoutSmallHeaderHolder(group: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(R.layout.market_checkout_small_header, group, false)) {
    /**
     * Each bind replaces the text, null included.
     */
    fun bind(title: String?) {
        (itemView as TextView).text = title
    }
}
