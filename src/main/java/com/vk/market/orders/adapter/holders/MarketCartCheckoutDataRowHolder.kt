/*
 * Binds one title and amount pair of the checkout price list, with both texts sharing one weight.
 */
package com.vk.market.orders.adapter.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.Font
import com.vtosters.lite.R

/** A line of the price: its title and amount, in bold when primary. */
class MarketCartCheckoutDataRowHolder(group: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(R.layout.market_checkout_text, group, false)) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val textView: TextView = itemView.findViewById(R.id.text)

    fun bind(title: CharSequence?, text: CharSequence?, isPrimary: Boolean) {
        titleView.text = title
        textView.text = text
        val typeface = if (isPrimary) Font.bold() else Font.regular()
        // Both typefaces are set on every bind, so a recycled primary row goes back to regular
        // when it is reused for a normal one.
        titleView.typeface = typeface
        textView.typeface = typeface
    }
}
