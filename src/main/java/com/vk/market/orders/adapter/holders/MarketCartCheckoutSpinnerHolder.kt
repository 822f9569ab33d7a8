/*
 * Binds a form row whose text view shows the current value and takes the tap; the label,
 * description and error go through the base bind.
 */
package com.vk.market.orders.adapter.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vtosters.lite.R

/** A form row whose value is picked on another screen: a tap runs the row's listener. */
class MarketCartCheckoutSpinnerHolder(group: ViewGroup) : MarketCartBaseInputHolder(group, R.layout.market_checkout_spinner) {
    private val textView: TextView = itemView.findViewById(R.id.text)

    override fun getFocusView(): View = textView

    fun bind(
        title: CharSequence?,
        text: CharSequence?,
        description: CharSequence?,
        errorText: CharSequence?,
        isValid: Boolean,
        isRequired: Boolean,
        isEnabled: Boolean,
        clickListener: ((View) -> Unit)?
    ) {
        bind(title, description, if (isValid) null else errorText, isRequired, isEnabled)
        textView.text = text
        // Setting null when the row is disabled or has no listener clears any listener left from
        // an earlier bind of a recycled holder.
        textView.setOnClickListener(if (isEnabled && clickListener != null) View.OnClickListener { clickListener(it) } else null)
    }
}
