/*
 * Label-and-value row in an order details list. bind adds a colon to the title and hides any view
 * whose text is null. The row's horizontal padding comes from a dimension resource and its
 * vertical padding is 4dp.
 */
package com.vk.market.orders.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.medianative.R

class MarketOrdersDataRowHolder(group: ViewGroup, showDivider: Boolean, @LayoutRes layoutId: Int = 2131558978) :
    RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(layoutId, group, false)) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val textView: TextView = itemView.findViewById(R.id.text)

    init {
        (itemView as ViewGroup).apply {
            val verticalPadding = Screen.dp(4)
            val horizontalPadding = group.context.resources.getDimensionPixelSize(2131165769)
            setPadding(horizontalPadding,verticalPadding, horizontalPadding, verticalPadding)

        }
    }

    /**
     * A null text hides the view with GONE, so it takes no space. An empty string still leaves the
     * view visible.
     */
    private fun setTextOrHide(view: TextView, text: CharSequence?) {
        if (text == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }

    fun bind(title: String?, text: CharSequence?) {
        // For example, "Address" becomes "Address:", while a null title stays null and hides the
        // title view.
        val titleText = title?.let {
            var displayTitle = it
            displayTitle += ":"
            displayTitle
        }

        setTextOrHide(titleView, titleText)
        setTextOrHide(textView, text)
    }
}
