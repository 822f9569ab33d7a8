/*
 * Binds one selectable checkout option; the row and its radio button share a click listener that
 * can only ask for the option to be selected.
 */
package com.vk.market.orders.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vtosters.lite.R

/** A way of delivery to choose: a radio button with its title, description and error. */
class MarketCartCheckoutRadioHolder(group: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(R.layout.market_checkout_radio, group, false)) {
    private val radio: RadioButton = itemView.findViewById(R.id.radio)
    private val textView: TextView = itemView.findViewById(R.id.text)
    private val errorView: TextView = itemView.findViewById(R.id.error)

    fun bind(
        checked: Boolean,
        title: CharSequence?,
        text: CharSequence?,
        errorText: CharSequence?,
        isValid: Boolean,
        clickListener: ((Boolean) -> Unit)?
    ) {
        radio.text = title
        // Set on every bind, so the checked state follows the data rather than the last tap.
        radio.isChecked = checked
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        errorView.text = errorText
        // isValid wins: a valid option hides even a non-empty error text.
        errorView.visibility = if (isValid || errorText.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Captures checked from this bind: tapping an unchecked option reports true, tapping a
        // checked one does nothing, and only a new bind changes that.
        val click = View.OnClickListener { if (!checked) clickListener?.invoke(true) }
        radio.setOnClickListener(click)
        itemView.setOnClickListener(click)
    }
}
