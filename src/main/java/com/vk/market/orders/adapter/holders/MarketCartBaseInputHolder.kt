/*
 * Base for checkout form rows: a subclass passes its layout and names its input view, and bind
 * fills the shared label, description and error, hiding each one when it is empty.
 */
package com.vk.market.orders.adapter.holders

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vtosters.lite.R
import core.ui.text.spans.ForegroundDynamicColorSpan

/**
 * A row of the checkout form with an input: its label (with a mark when required), the input, a
 * description and the error under it.
 */
abstract class MarketCartBaseInputHolder(group: ViewGroup, @LayoutRes layoutId: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(layoutId, group, false)) {

    /**
     * These ids must exist in every layout a subclass passes, because they are looked up during
     * construction.
     */
    private val labelView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val errorView: TextView = itemView.findViewById(R.id.error)

    /** The view that takes the input (and the focus). */
    abstract fun getFocusView(): View

    fun bind(label: CharSequence?, description: CharSequence?, error: CharSequence?, isRequired: Boolean, isEnabled: Boolean) {
        // A required label gains " *" with its last two characters colored: "Name" becomes "Name
        // *", length 6, so the span runs from 4 to 6.
        labelView.text = if (label != null && isRequired) {
            SpannableStringBuilder(label).append(" *").apply {
                setSpan(ForegroundDynamicColorSpan(R.attr.shop_destructive), length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else label
        labelView.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
        descriptionView.text = description
        descriptionView.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        errorView.text = error
        errorView.visibility = if (error.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Only the input is disabled; the whole row drops to half opacity so that the state is
        // visible.
        getFocusView().isEnabled = isEnabled
        itemView.alpha = if (isEnabled) 1f else 0.5f
    }
}
